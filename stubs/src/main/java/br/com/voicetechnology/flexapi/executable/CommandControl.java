package br.com.voicetechnology.flexapi.executable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the CTI client library (the real one can't be had): keeps the commands sent until
 * their response comes, or until TIMEOUT passes without one, and tells the command's listeners,
 * then its own.
 */
public class CommandControl {

    public static final long TIMEOUT = 3000;

    private final List<CommandListener> listeners = new CopyOnWriteArrayList<CommandListener>();
    private final Map<String, Command> pending = new ConcurrentHashMap<String, Command>();
    private final Timer timer = new Timer("CommandControl timeouts", true);
    private int lastId = 0;

    public void addListener(CommandListener listener) {
        listeners.add(listener);
    }

    /** Waits for the command's response under a new id, which it returns. */
    public synchronized String register(Command command) {
        String id = String.valueOf(++lastId);
        pending.put(id, command);
        timer.schedule(new TimerTask() {
            public void run() {
                Command timedOut = pending.remove(id);
                if (timedOut != null)
                    tell(timedOut, false);
            }
        }, TIMEOUT);
        return id;
    }

    public void onResponse(String id, String response) {
        Command command = pending.remove(id);
        if (command == null)
            return;
        command.setResponse(new Command.Response(response));
        tell(command, true);
    }

    private void tell(Command command, boolean answered) {
        List<CommandListener> all = new ArrayList<CommandListener>(command.getListeners());
        all.addAll(listeners);
        for (CommandListener listener : all) {
            if (answered)
                listener.onCommandResponse(command);
            else
                listener.onCommandTimeout(command);
        }
    }
}
