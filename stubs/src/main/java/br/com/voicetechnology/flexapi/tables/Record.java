package br.com.voicetechnology.flexapi.tables;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the CTI client library (the real one can't be had): one record of a Table, named
 * field values as the server sent them, found again by its key.
 */
public class Record {

    private String key;
    private volatile Map<String, String> fields = new LinkedHashMap<String, String>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String get(String name) {
        return fields.get(name);
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public void setFields(Map<String, String> fields) {
        this.fields = new LinkedHashMap<String, String>(fields);
    }

    public String toString() {
        return fields.toString();
    }
}
