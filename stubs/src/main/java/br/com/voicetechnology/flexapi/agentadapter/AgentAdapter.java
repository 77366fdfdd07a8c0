package br.com.voicetechnology.flexapi.agentadapter;

import br.com.voicetechnology.flexapi.collection.Collection;
import br.com.voicetechnology.flexapi.executable.Command;
import br.com.voicetechnology.flexapi.executable.CommandControl;
import br.com.voicetechnology.flexapi.stream.FlexStream;
import br.com.voicetechnology.flexapi.stream.FlexStreamListener;
import br.com.voicetechnology.flexapi.tables.Record;
import br.com.voicetechnology.flexapi.tables.Table;
import br.com.voicetechnology.util.Protocol;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the CTI client library's agent adapter (the real library can't be had). It keeps
 * the tables the CTI server announces on its stream (Calls, Agents, Informations), builds the
 * commands of its device and sends them.
 *
 * Messages from the server: msg=table (a table announced), msg=record and msg=deleted (a record
 * of a table, by key, added or updated, or deleted) and msg=response (a command's answer, by id).
 * A table is updated in getTables() when its records change.
 */
public class AgentAdapter implements FlexStreamListener {

    private final ApplicationInfo applicationInfo = new ApplicationInfo();
    private final FlexStream stream = new FlexStream();
    private final CommandControl commandControl = new CommandControl();
    private final Collection<Table> tables = new Collection<Table>();
    private final AgentCalls calls = new AgentCalls();
    private final AgentStates agents = new AgentStates();
    private final Map<String, Table> known = new ConcurrentHashMap<String, Table>(
            Map.of(calls.getName(), calls, agents.getName(), agents));

    public AgentAdapter() {
        stream.addListener(this);
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public FlexStream getStream() {
        return stream;
    }

    public CommandControl getCommandControl() {
        return commandControl;
    }

    public Collection<Table> getTables() {
        return tables;
    }

    public AgentCalls getCalls() {
        return calls;
    }

    public AgentStates getAgents() {
        return agents;
    }

    /** Sends the command; its listeners are told of the response, or of the timeout. */
    public void execute(Command command) {
        Protocol protocol = new Protocol().set("msg", "command")
            .set("id", commandControl.register(command)).set("command", command.getName());
        protocol.getFields().putAll(command.getFields().getFields());
        stream.send(protocol);
    }

    private String getDevice() {
        return applicationInfo.getDevice().getRamal();
    }

    private Command command(String name) {
        return new Command(name).set("device", getDevice());
    }

    public Command getCommandMakeCall(String from, String to) {
        return command("MakeCall").set("from", from).set("to", to);
    }

    public Command getCommandAgentLogon(String pin, String password, String group) {
        return command("AgentLogon").set("pin", pin).set("password", password).set("group", group);
    }

    public Command getCommandAgentLogoff(String pin, String password, String group) {
        return command("AgentLogoff").set("pin", pin).set("password", password).set("group", group);
    }

    public Command getCommandAgentReady() {
        return command("AgentReady");
    }

    public Command getCommandAgentNotReady(int reason) {
        return command("AgentNotReady").set("reason", reason);
    }

    public Command getCommandConsultation(String to) {
        return command("Consultation").set("to", to);
    }

    public Command getCommandTransfer() {
        return command("Transfer");
    }

    public Command getCommandDeflect(String to) {
        return command("Deflect").set("to", to);
    }

    public Command getCommandHold() {
        return command("Hold");
    }

    /** Clears the active call; null when this device has none. */
    public Command getCommandConnectionClear() {
        AgentCall call = getActiveCall();
        return call == null ? null : command("ConnectionClear").set("callId", call.getCallId());
    }

    /** This device's call that is not held, or null. */
    public AgentCall getActiveCall() {
        return findCall(false);
    }

    /** This device's held call, or null. */
    public AgentCall getHoldCall() {
        return findCall(true);
    }

    private AgentCall findCall(boolean held) {
        for (Record record : calls.getItems()) {
            AgentCall call = (AgentCall) record;
            if (call.getDevice().equals(getDevice()) && (call.getStateTo() == AgentCall.HELD) == held)
                return call;
        }
        return null;
    }

    /** A new table of the call's informations (name, value); the caller releases it. */
    public Table getInformations(AgentCall call) {
        Table informations = new Table("Informations");
        for (Record record : known.computeIfAbsent("Informations", Table::new).getItems())
            if (record.get("internalCallId").equals(call.getInternalCallId()))
                informations.put(record.getKey(), record.getFields());
        return informations;
    }

    public void onConnect() {
        stream.send(new Protocol().set("msg", "hello").set("device", getDevice())
            .set("number", applicationInfo.getNumber()).set("version", applicationInfo.getVersion()));
    }

    public void onDisconnect() {
        for (Table table : tables.getItems()) {
            table.clear();
            tables.delete(table);
        }
    }

    public void onError() {
    }

    public void onReceive(Protocol protocol) {
        String msg = protocol.get("msg");
        if ("response".equals(msg)) {
            commandControl.onResponse(protocol.get("id"), protocol.get("response"));
            return;
        }
        Table table = known.computeIfAbsent(protocol.get("table"), Table::new);
        if ("table".equals(msg)) {
            tables.add(table);
        } else if ("record".equals(msg)) {
            Map<String, String> fields = new LinkedHashMap<String, String>(protocol.getFields());
            fields.keySet().removeAll(List.of("msg", "table", "key"));
            table.put(protocol.get("key"), fields);
        } else if ("deleted".equals(msg)) {
            Record record = table.find(protocol.get("key"));
            if (record != null)
                table.delete(record);
        }
        // A change of its records is an update of the table in getTables().
        if (!"table".equals(msg))
            tables.update(table);
    }
}
