package br.com.voicetechnology.flexapi.stream;

import br.com.voicetechnology.util.Protocol;

/**
 * Stand-in for the CTI client library (the real one can't be had): told of a FlexStream's events.
 */
public interface FlexStreamListener {

    public void onConnect();

    public void onDisconnect();

    public void onError();

    public void onReceive(Protocol protocol);
}
