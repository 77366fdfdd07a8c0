package br.com.voicetechnology.flexapi.tables;

import br.com.voicetechnology.flexapi.collection.Collection;

import java.util.Map;

/**
 * Stand-in for the CTI client library (the real one can't be had): a named collection of Records,
 * kept as the server announces them.
 */
public class Table extends Collection<Record> {

    private final String name;

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Makes the record for a new key; AgentCalls and AgentStates make their own kind. */
    protected Record newRecord() {
        return new Record();
    }

    public Record find(String key) {
        for (Record record : getItems())
            if (record.getKey().equals(key))
                return record;
        return null;
    }

    /** Adds the record of that key, or updates it when the table has it. */
    public void put(String key, Map<String, String> fields) {
        Record record = find(key);
        if (record == null) {
            record = newRecord();
            record.setKey(key);
            record.setFields(fields);
            add(record);
        } else {
            record.setFields(fields);
            update(record);
        }
    }

    /** Frees a table handed to the caller: its records and listeners are dropped. */
    public void release() {
        removeListeners();
        clear();
    }

    public String toString() {
        return name + getItems();
    }
}
