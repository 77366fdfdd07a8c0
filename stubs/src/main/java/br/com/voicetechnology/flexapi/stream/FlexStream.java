package br.com.voicetechnology.flexapi.stream;

import br.com.voicetechnology.util.Protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the CTI client library's connection (the real library can't be had): a TCP
 * connection to the CTI server at "//host:port", a Protocol a line each way. A reader thread hands
 * each message received to the listeners.
 */
public class FlexStream {

    private final List<FlexStreamListener> listeners = new CopyOnWriteArrayList<FlexStreamListener>();
    private String host;
    private int port;
    private volatile Socket socket;
    private PrintWriter out;

    public void addListener(FlexStreamListener listener) {
        listeners.add(listener);
    }

    public void setURL(String url) throws URISyntaxException {
        URI uri = new URI("tcp:" + url);
        if (uri.getHost() == null || uri.getPort() < 0)
            throw new URISyntaxException(url, "Expected //host:port");
        host = uri.getHost();
        port = uri.getPort();
    }

    /** Connects, then calls onConnect, or onError when the server can't be reached. */
    public void open() {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), 5000);
            synchronized (this) {
                socket = s;
                out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            for (FlexStreamListener listener : listeners)
                listener.onError();
            return;
        }
        for (FlexStreamListener listener : listeners)
            listener.onConnect();
        Thread reader = new Thread(() -> read(s), "FlexStream reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends a message; returns false, sending nothing, when no connection is open. */
    public synchronized boolean send(Protocol protocol) {
        if (out == null)
            return false;
        out.println(protocol);
        return true;
    }

    /** Ends the connection, calling onDisconnect; does nothing when none is open. */
    public void close() {
        end(socket);
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && socket == s) {
                Protocol protocol = Protocol.parse(line);
                for (FlexStreamListener listener : listeners)
                    listener.onReceive(protocol);
            }
        } catch (IOException e) {
            // The connection ended.
        }
        end(s);
    }

    /** The first of close() and the reader to end a connection tells the listeners. */
    private void end(Socket s) {
        synchronized (this) {
            if (s == null || socket != s)
                return;
            socket = null;
            out = null;
        }
        try {
            s.close();
        } catch (IOException e) {
            // Already closed.
        }
        for (FlexStreamListener listener : listeners)
            listener.onDisconnect();
    }
}
