/*
 * Shows the calls of an AgentAdapter in a single-selection list and tells each registered
 * CallTrekControlListener when the selected call changes. As a CollectionListener on the adapter's
 * call collection, every added, deleted or updated event queues refresh on the Swing thread.
 * Refresh rebuilds the list and selects the previous call again. User clicks arrive through the
 * selection listener. Both paths end in setSelectedCall, which notifies only when the selected
 * object differs. The refreshing flag, shared by refresh and the selection listener, keeps the
 * selection that setListData drops from being reported.
 */
package examples.apps;

import br.com.voicetechnology.flexapi.agentadapter.AgentAdapter;
import br.com.voicetechnology.flexapi.agentadapter.AgentCall;
import br.com.voicetechnology.flexapi.collection.CollectionListener;
import br.com.voicetechnology.flexapi.tables.Record;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the calls of an AgentAdapter and follows their changes. Each CallTrekControlListener is
 * told when the selected call changes.
 */
public class CallTrekControl extends JList<AgentCall> implements CollectionListener {

    private AgentAdapter api = null;

    /**
     * Copy-on-write, so a listener can be added from any thread while setSelectedCall iterates on
     * the Swing thread, without a ConcurrentModificationException.
     */
    private List<CallTrekControlListener> listeners = new CopyOnWriteArrayList<CallTrekControlListener>();

    /**
     * The call last reported to the listeners. Refresh selects it again, and it is null when
     * nothing is selected.
     */
    private AgentCall selectedCall = null;

    /**
     * Set while the list is filled anew, so the selection it drops and sets back is not taken as
     * the user's.
     */
    private boolean refreshing = false;

    public CallTrekControl(AgentAdapter api) {
        super();
        this.api = api;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events during a mouse drag are skipped, so a drag reports only its
                // final selection.
                if (!refreshing && !e.getValueIsAdjusting())
                    setSelectedCall(getSelectedValue());
            }
        });
        // The control registers before the first refresh, so calls already in the collection are
        // listed without waiting for a change.
        api.getCalls().addListener(this);
        refresh();
    }

    public void addListener(CallTrekControlListener listener) {
        listeners.add(listener);
    }

    public AgentCall getSelectedCall() {
        return selectedCall;
    }

    private void setSelectedCall(AgentCall call) {
        // The comparison is by identity, so a refresh that selects the same call object again
        // tells no one, while going from a call to null does.
        if (call == selectedCall)
            return;
        selectedCall = call;
        for (CallTrekControlListener listener : listeners)
            listener.onSelectedCallChanged(this);
    }

    /**
     * Lists the calls anew in the Swing thread. The selected call stays selected while it lasts.
     */
    private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Vector<AgentCall> calls = new Vector<AgentCall>();
                for (Record rec : api.getCalls().getItems())
                    calls.add((AgentCall) rec);
                // setListData clears the selection and fires valueChanged with null. The flag
                // keeps that from reaching setSelectedCall.
                refreshing = true;
                setListData(calls);
                // If selectedCall is null or no longer listed, nothing ends up selected.
                setSelectedValue(selectedCall, true);
                refreshing = false;
                // Reports the outcome once. For example, if the selected call was deleted,
                // getSelectedValue is null and the listeners are told null.
                setSelectedCall(getSelectedValue());
            }
        });
    }

    /**
     * All three events do the same full rebuild. The owner, item and index are ignored.
     */
    public void added(Object owner, Object item, int index) {
        refresh();
    }

    public void deleted(Object owner, Object item, int index) {
        refresh();
    }

    public void updated(Object owner, Object item, int index) {
        refresh();
    }
}
