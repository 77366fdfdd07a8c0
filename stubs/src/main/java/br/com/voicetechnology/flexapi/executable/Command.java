package br.com.voicetechnology.flexapi.executable;

import br.com.voicetechnology.util.Protocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the CTI client library's command (the real library can't be had): a named request
 * to the CTI server with its fields, and the server's response once it came.
 */
public class Command {

    private final String name;
    private final Protocol fields = new Protocol();
    private final List<CommandListener> listeners = new CopyOnWriteArrayList<CommandListener>();
    private volatile Response response;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Command set(String field, Object value) {
        fields.set(field, value);
        return this;
    }

    public Protocol getFields() {
        return fields;
    }

    public void addListener(CommandListener listener) {
        listeners.add(listener);
    }

    public List<CommandListener> getListeners() {
        return listeners;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /** The server's answer: "OK", or why the command was refused. */
    public static class Response {

        private final String response;

        public Response(String response) {
            this.response = response;
        }

        public String getResponse() {
            return response;
        }
    }
}
