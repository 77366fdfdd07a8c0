package br.com.voicetechnology.flexapi.agentadapter;

import br.com.voicetechnology.flexapi.tables.Record;
import br.com.voicetechnology.flexapi.tables.Table;

/**
 * Stand-in for the CTI client library (the real one can't be had): the table Agents, of AgentState.
 */
public class AgentStates extends Table {

    public AgentStates() {
        super("Agents");
    }

    protected Record newRecord() {
        return new AgentState();
    }
}
