package br.com.voicetechnology.flexapi.agentadapter.executable;

import br.com.voicetechnology.flexapi.executable.Command;

/**
 * Stand-in for the CTI client library (the real one can't be had): a command on one call leg,
 * named by its device and call id.
 */
public class CallCommand extends Command {

    public CallCommand(String name) {
        super(name);
    }

    public void setDevice(String device) {
        set("device", device);
    }

    public void setCallId(String callId) {
        set("callId", callId);
    }
}
