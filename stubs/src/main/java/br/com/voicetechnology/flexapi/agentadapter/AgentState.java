package br.com.voicetechnology.flexapi.agentadapter;

import br.com.voicetechnology.flexapi.tables.Record;

/**
 * Stand-in for the CTI client library (the real one can't be had): one agent (device, pin, state)
 * of the table Agents.
 */
public class AgentState extends Record {
}
