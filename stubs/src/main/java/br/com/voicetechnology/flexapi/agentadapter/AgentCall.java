package br.com.voicetechnology.flexapi.agentadapter;

import br.com.voicetechnology.flexapi.tables.Record;

/**
 * Stand-in for the CTI client library (the real one can't be had): one call leg of the table
 * Calls. States: 2 alerting, 3 connected, 4 held; getState() is the one the leg was in, getStateTo()
 * the one it moves to, equal when the leg is added.
 */
public class AgentCall extends Record {

    public static final int HELD = 4;

    public String getDevice() {
        return get("device");
    }

    public String getCallId() {
        return get("callId");
    }

    public String getInternalCallId() {
        return get("internalCallId");
    }

    public int getState() {
        return Integer.parseInt(get("state"));
    }

    public int getStateTo() {
        return Integer.parseInt(get("stateTo"));
    }
}
