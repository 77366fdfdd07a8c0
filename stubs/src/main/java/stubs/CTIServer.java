package stubs;

import br.com.voicetechnology.util.Protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the CTI server (the real one can't be had). It listens on 127.0.0.1, port 2556 or
 * its first argument, keeps the tables Agents, Informations and Calls (a record a call leg), and
 * announces them with their records to each client that connects. Each command changes them and
 * gets one response: OK, or why it was refused; each change goes to every client.
 */
public class CTIServer {

    public static final int PORT = 2556;
    private static final int ALERTING = 2, CONNECTED = 3, HELD = 4;
    private static final String[] STATES = {"", "", "alerting", "connected", "held"};

    private final ServerSocket serverSocket;
    private final Map<String, Map<String, Map<String, String>>> tables = new LinkedHashMap<String, Map<String, Map<String, String>>>();
    private final Map<Socket, PrintWriter> clients = new ConcurrentHashMap<Socket, PrintWriter>();
    private int lastCall = 0;

    public CTIServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // Informations come before Calls, so a client has a call's informations when its legs come.
        for (String name : List.of("Agents", "Informations", "Calls"))
            tables.put(name, new LinkedHashMap<String, Map<String, String>>());
    }

    public static void main(String[] args) throws IOException {
        CTIServer server = new CTIServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("CTI server stand-in listening on 127.0.0.1:" + server.getPort());
        server.run();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Serves in a thread of its own. */
    public CTIServer start() {
        Thread thread = new Thread(this::run, "CTIServer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket), "CTIServer client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Stops listening and drops every client. */
    public synchronized void close() throws IOException {
        serverSocket.close();
        for (Socket socket : clients.keySet())
            socket.close();
    }

    /** A copy of a table's records, by key. */
    public synchronized Map<String, Map<String, String>> getTable(String name) {
        return new LinkedHashMap<String, Map<String, String>>(tables.get(name));
    }

    private void serve(Socket socket) {
        try (socket) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            synchronized (this) {
                for (String table : tables.keySet()) {
                    out.println(new Protocol().set("msg", "table").set("table", table));
                    for (Map.Entry<String, Map<String, String>> record : tables.get(table).entrySet())
                        out.println(record(table, record.getKey(), record.getValue()));
                }
                clients.put(socket, out);
                // A client that came while the server closed is dropped too.
                if (serverSocket.isClosed())
                    return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                Protocol message = Protocol.parse(line);
                if (!"command".equals(message.get("msg"))) {
                    System.out.println(message);
                    continue;
                }
                String response;
                synchronized (this) {
                    response = execute(message);
                }
                System.out.println(message + " -> " + response);
                out.println(new Protocol().set("msg", "response").set("id", message.get("id")).set("response", response));
            }
        } catch (IOException e) {
            // The client went.
        } finally {
            clients.remove(socket);
        }
    }

    private String execute(Protocol command) {
        String device = command.get("device");
        switch (String.valueOf(command.get("command"))) {
            case "MakeCall":
                return makeCall(command.get("from"), command.get("to"));
            case "Answer":
                return move(leg(device, command.get("callId")), ALERTING, CONNECTED);
            case "Hold":
                return move(legIn(device, CONNECTED), CONNECTED, HELD);
            case "Retrieve":
                return move(leg(device, command.get("callId")), HELD, CONNECTED);
            case "ConnectionClear":
                return clear(leg(device, command.get("callId")));
            case "Consultation":
                String held = move(legIn(device, CONNECTED), CONNECTED, HELD);
                return held.equals("OK") ? makeCall(device, command.get("to")) : held;
            case "Transfer":
                return transfer(device);
            case "Deflect":
                return deflect(legIn(device, ALERTING), command.get("to"));
            case "SetInformation":
                return setInformation(command.get("internalCallId"), command.get("name"), command.get("value"));
            case "AgentLogon":
                return agent(device, command.get("pin"), "LOGGEDON");
            case "AgentLogoff":
                return agent(device, command.get("pin"), "LOGGEDOFF");
            case "AgentReady":
                return agent(device, null, "READY");
            case "AgentNotReady":
                return agent(device, null, "NOTREADY");
            default:
                return "Unknown command";
        }
    }

    private String makeCall(String from, String to) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty())
            return "Origin and destination are needed";
        String callId = String.valueOf(++lastCall);
        String internalCallId = "I" + callId;
        information(internalCallId, "CLR", from);
        information(internalCallId, "CLD", to);
        addLeg(from, callId, internalCallId, CONNECTED);
        addLeg(to, callId, internalCallId, ALERTING);
        return "OK";
    }

    private void addLeg(String device, String callId, String internalCallId, int state) {
        Map<String, String> leg = new LinkedHashMap<String, String>();
        leg.put("device", device);
        leg.put("callId", callId);
        leg.put("internalCallId", internalCallId);
        leg.put("state", String.valueOf(state));
        leg.put("stateTo", String.valueOf(state));
        put("Calls", key(leg), leg);
    }

    /** A leg's key in Calls: its device and call id. */
    private static String key(Map<String, String> leg) {
        return leg.get("device") + "/" + leg.get("callId");
    }

    private Map<String, String> leg(String device, String callId) {
        return tables.get("Calls").get(device + "/" + callId);
    }

    /** The device's first leg that is in that state, or null. */
    private Map<String, String> legIn(String device, int state) {
        for (Map<String, String> leg : tables.get("Calls").values())
            if (leg.get("device").equals(device) && leg.get("stateTo").equals(String.valueOf(state)))
                return leg;
        return null;
    }

    private List<Map<String, String>> legsOf(String callId) {
        List<Map<String, String>> legs = new ArrayList<Map<String, String>>();
        for (Map<String, String> leg : tables.get("Calls").values())
            if (leg.get("callId").equals(callId))
                legs.add(leg);
        return legs;
    }

    /** Moves the leg from one state to another; the update carries the state before and after. */
    private String move(Map<String, String> leg, int from, int to) {
        if (leg == null)
            return "No " + STATES[from] + " call";
        if (!leg.get("stateTo").equals(String.valueOf(from)))
            return "Call not " + STATES[from];
        leg.put("state", leg.get("stateTo"));
        leg.put("stateTo", String.valueOf(to));
        put("Calls", key(leg), leg);
        return "OK";
    }

    private String clear(Map<String, String> leg) {
        if (leg == null)
            return "No such call";
        for (Map<String, String> other : legsOf(leg.get("callId")))
            remove("Calls", key(other));
        for (String key : new ArrayList<String>(tables.get("Informations").keySet()))
            if (key.startsWith(leg.get("internalCallId") + "/"))
                remove("Informations", key);
        return "OK";
    }

    /** The device leaves its held and its active call; the other parties' legs stay, connected. */
    private String transfer(String device) {
        Map<String, String> held = legIn(device, HELD);
        Map<String, String> active = legIn(device, CONNECTED);
        if (held == null || active == null)
            return "No held and active call";
        for (Map<String, String> left : List.of(held, active)) {
            remove("Calls", key(left));
            for (Map<String, String> leg : legsOf(left.get("callId")))
                move(leg, Integer.parseInt(leg.get("stateTo")), CONNECTED);
        }
        return "OK";
    }

    private String deflect(Map<String, String> leg, String to) {
        if (leg == null)
            return "No alerting call";
        if (to == null || to.isEmpty())
            return "Destination is needed";
        remove("Calls", key(leg));
        addLeg(to, leg.get("callId"), leg.get("internalCallId"), ALERTING);
        return "OK";
    }

    private String setInformation(String internalCallId, String name, String value) {
        for (Map<String, String> leg : tables.get("Calls").values()) {
            if (leg.get("internalCallId").equals(internalCallId)) {
                information(internalCallId, name, value);
                return "OK";
            }
        }
        return "No such call";
    }

    private void information(String internalCallId, String name, String value) {
        Map<String, String> information = new LinkedHashMap<String, String>();
        information.put("internalCallId", internalCallId);
        information.put("name", name);
        information.put("value", value);
        put("Informations", internalCallId + "/" + name, information);
    }

    private String agent(String device, String pin, String state) {
        Map<String, String> agent = tables.get("Agents").get(device);
        if (agent == null) {
            agent = new LinkedHashMap<String, String>();
            agent.put("device", device);
            agent.put("pin", "");
        }
        if (pin != null)
            agent.put("pin", pin);
        agent.put("state", state);
        put("Agents", device, agent);
        return "OK";
    }

    private Protocol record(String table, String key, Map<String, String> fields) {
        Protocol record = new Protocol().set("msg", "record").set("table", table).set("key", key);
        record.getFields().putAll(fields);
        return record;
    }

    private void put(String table, String key, Map<String, String> fields) {
        tables.get(table).put(key, fields);
        for (PrintWriter client : clients.values())
            client.println(record(table, key, fields));
    }

    private void remove(String table, String key) {
        tables.get(table).remove(key);
        for (PrintWriter client : clients.values())
            client.println(new Protocol().set("msg", "deleted").set("table", table).set("key", key));
    }
}
