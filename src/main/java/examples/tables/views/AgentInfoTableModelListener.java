/*
 * Callback interface that receives a value, its changed Record and an id, and returns an Object.
 */
package examples.tables.views;

import br.com.voicetechnology.flexapi.tables.Record;

public interface AgentInfoTableModelListener {
    Object getValueOfField(Object value, Record changedRecord, String forId);
}
