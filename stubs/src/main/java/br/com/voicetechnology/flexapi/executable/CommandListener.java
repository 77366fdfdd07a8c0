package br.com.voicetechnology.flexapi.executable;

/**
 * Stand-in for the CTI client library (the real one can't be had): told of a command's response,
 * or of its timeout when none came.
 */
public interface CommandListener {

    public void onCommandResponse(Command command);

    public void onCommandTimeout(Command command);
}
