package br.com.voicetechnology.flexapi.agentadapter;

import br.com.voicetechnology.flexapi.tables.Record;
import br.com.voicetechnology.flexapi.tables.Table;

/**
 * Stand-in for the CTI client library (the real one can't be had): reads a table of informations
 * (name, value) of a call.
 */
public class AgentInformations {

    private final Table table;

    public AgentInformations(Table table) {
        this.table = table;
    }

    /** The value of the information of that name, or null when the call has none. */
    public String getValue(String name) {
        for (Record record : table.getItems())
            if (name.equals(record.get("name")))
                return record.get("value");
        return null;
    }
}
