package br.com.voicetechnology.flexapi.agentadapter.executable;

/**
 * Stand-in for the CTI client library (the real one can't be had): the Retrieve command on a call leg.
 */
public class CommandRetrieve extends CallCommand {

    public CommandRetrieve() {
        super("Retrieve");
    }
}
