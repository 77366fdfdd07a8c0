package br.com.voicetechnology.flexapi.agentadapter.executable;

import br.com.voicetechnology.flexapi.executable.Command;

/**
 * Stand-in for the CTI client library (the real one can't be had): sets one information (name and
 * value) of a call, named by its internal call id.
 */
public class CommandSetInformation extends Command {

    public CommandSetInformation() {
        super("SetInformation");
    }

    public void setPropertyName(String name) {
        set("name", name);
    }

    public void setPropertyValue(String value) {
        set("value", value);
    }

    public void setInternalCallId(String internalCallId) {
        set("internalCallId", internalCallId);
    }
}
