package br.com.voicetechnology.flexapi.agentadapter;

import br.com.voicetechnology.flexapi.tables.Record;
import br.com.voicetechnology.flexapi.tables.Table;

/**
 * Stand-in for the CTI client library (the real one can't be had): the table Calls, of AgentCall.
 */
public class AgentCalls extends Table {

    public AgentCalls() {
        super("Calls");
    }

    protected Record newRecord() {
        return new AgentCall();
    }
}
