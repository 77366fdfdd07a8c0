package br.com.voicetechnology.flexapi.agentadapter.executable;

/**
 * Stand-in for the CTI client library (the real one can't be had): the Answer command on a call leg.
 */
public class CommandAnswer extends CallCommand {

    public CommandAnswer() {
        super("Answer");
    }
}
