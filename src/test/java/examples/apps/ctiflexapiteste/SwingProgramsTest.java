/*
 * Drives the Swing programs through their components against a CTIServer. all walks the component
 * tree to find fields, labels and buttons, edt clicks and edits them on the event dispatch thread,
 * and await polls until the window or the server's tables change. Lookups by index depend on the
 * order in which each window adds its components. Every test starts its own server, and tearDown
 * disposes every window, so frames opened by one test, shown or hidden, do not reach the next.
 */
package examples.apps.ctiflexapiteste;

import static examples.apps.ctiflexapiteste.CTIFlexAPITesteCmdTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.voicetechnology.flexapi.agentadapter.AgentAdapter;
import br.com.voicetechnology.flexapi.agentadapter.AgentCall;

import examples.apps.CallTrekControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.AppletHost;
import stubs.CTIServer;

/**
 * The window, the commands window, CallTrekControl and the applet in its host, driven through
 * their components against the CTI server stand-in. Needs a display (Xvfb in CI).
 */
class SwingProgramsTest {

    private CTIServer server;

    @BeforeEach
    void setUp() throws Exception {
        server = new CTIServer(0).start();
    }

    @AfterEach
    void tearDown() throws Exception {
        // getWindows also returns hidden windows, such as a commands window that was closed.
        for (Window window : Window.getWindows())
            window.dispose();
        server.close();
    }

    static void edt(Runnable action) throws Exception {
        // invokeAndWait blocks until the action has run. The next assertion therefore sees its
        // effects, and an exception thrown inside fails the test as an InvocationTargetException.
        SwingUtilities.invokeAndWait(action);
    }

    static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        // A JMenu keeps its items in its popup, not among its children, so getMenuComponents is
        // read instead. Other components have no children.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
            : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        // Depth-first, parent before children, in add order. The index-based lookups rely on this
        // order.
        for (Component child : children)
            found.addAll(all(child, type));
        return found;
    }

    static <T extends AbstractButton> T named(Component root, Class<T> type, String text) {
        // Matches the first button whose text is exactly equal. get throws when there is none,
        // which fails the test.
        return all(root, type).stream().filter(b -> b.getText().equals(text)).findFirst().get();
    }

    /** The state label, below the URL, Device and App Number labels. */
    static String state(Component root) {
        // Index 3 is the fourth label found in tree order.
        return all(root, JLabel.class).get(3).getText();
    }

    /**
     * A second adapter, on device 1000, connected straight to the server with no window.
     */
    private AgentAdapter connect() throws Exception {
        AgentAdapter api = new AgentAdapter();
        api.getApplicationInfo().getDevice().setRamal("1000");
        api.getStream().setURL("//127.0.0.1:" + server.getPort());
        api.getStream().open();
        return api;
    }

    /**
     * Fields 0 and 2 are the URL and App Number. Open is clicked in the same EDT task, after the
     * texts are set.
     */
    private CTIFlexAPITesteWindow openWindow(String url, String appNumber) throws Exception {
        CTIFlexAPITesteWindow window = new CTIFlexAPITesteWindow();
        List<JTextField> fields = all(window, JTextField.class);
        edt(() -> {
            fields.get(0).setText(url);
            fields.get(2).setText(appNumber);
            named(window, JButton.class, "Open").doClick();
        });
        return window;
    }

    @Test
    void windowOpensShowsTheTablesLiveAndCloses() throws Exception {
        String url = "//127.0.0.1:" + server.getPort();
        CTIFlexAPITesteWindow window = openWindow(url, "abc");
        // The second tabbed pane holds one tab per announced table.
        JTabbedPane tables = all(window, JTabbedPane.class).get(1);
        JTextArea log = all(window, JTextArea.class).get(0);
        // Three tabs once the server has announced its three tables.
        await(() -> tables.getTabCount() == 3);
        assertEquals("Conectado", state(window));
        // The App Number field shows 0 after opening with the non-numeric "abc".
        assertEquals("0", all(window, JTextField.class).get(2).getText());
        assertEquals("Calls", tables.getTitleAt(2));

        AgentAdapter other = connect();
        // A call from 2000 to device 1000, made on the other connection. The window's Calls table
        // then shows two rows.
        other.execute(other.getCommandMakeCall("2000", "1000"));
        JTable calls = all(tables.getComponentAt(2), JTable.class).get(0);
        await(() -> calls.getRowCount() == 2);
        assertTrue(log.getText().contains("Tabela adicionada:Calls"));
        assertTrue(log.getText().contains("Received:msg=record&table=Calls"));
        assertTrue(log.getText().contains("Tabela alterada:Calls"));

        // Close disconnects. The tabs disappear and each table deletion is logged.
        edt(() -> named(window, JButton.class, "Close").doClick());
        await(() -> tables.getTabCount() == 0 && "Desconectado".equals(state(window)));
        assertTrue(log.getText().contains("Tabela apagada:Calls"));

        // The server going, then Open with no server, leave it disconnected.
        edt(() -> named(window, JButton.class, "Open").doClick());
        await(() -> "Conectado".equals(state(window)));
        // Closing the server drops the connection: the window shows Desconectado and its tabs are
        // removed.
        server.close();
        await(() -> "Desconectado".equals(state(window)) && tables.getTabCount() == 0);
        edt(() -> named(window, JButton.class, "Open").doClick());
        // Checked right after the click returns, since with no server the window never connects.
        assertEquals("Desconectado", state(window));

        // An unparsable URL ends up in that window's log text.
        CTIFlexAPITesteWindow badUrl = openWindow("bad url", "1");
        assertTrue(all(badUrl, JTextArea.class).get(0).getText().contains("bad url"));
    }

    @Test
    void commandsWindowSendsOnTheWindowsConnectionAndActsOnTheSelectedCall() throws Exception {
        CTIFlexAPITesteWindow window = openWindow("//127.0.0.1:" + server.getPort(), "1");
        await(() -> "Conectado".equals(state(window)));
        edt(() -> named(window.getJMenuBar(), JMenuItem.class, "Commands").doClick());
        // The visible CTIFACommands window, opened by the menu item.
        CTIFACommands commands = (CTIFACommands) Arrays.stream(Window.getWindows())
            .filter(w -> w instanceof CTIFACommands && w.isVisible()).findFirst().get();
        List<JTextField> fields = all(commands, JTextField.class);
        CallTrekControl list = all(commands, CallTrekControl.class).get(0);
        edt(() -> {
            fields.get(0).setText("2000");
            fields.get(1).setText("1000");
            named(commands, JButton.class, "CALL").doClick();
        });
        // The call placed from this device gives two entries in the list.
        await(() -> list.getModel().getSize() == 2);

        // With no call selected ANSWER sends nothing: READY, sent after it, is answered first.
        edt(() -> {
            named(commands, JButton.class, "ANSWER").doClick();
            named(commands, JButton.class, "READY").doClick();
        });
        // Device 1000 appears in Agents only after READY is answered. The call is still in state
        // 2, which shows the earlier ANSWER sent nothing.
        await(() -> server.getTable("Agents").containsKey("1000"));
        assertEquals("2", server.getTable("Calls").get("1000/1").get("stateTo"));

        edt(() -> {
            // Selects the second listed call, which ANSWER and INFO then act on. Fields 4 and 5
            // are Nome and Valor.
            list.setSelectedIndex(1);
            fields.get(4).setText("Cliente");
            fields.get(5).setText("Maria");
            named(commands, JButton.class, "ANSWER").doClick();
            named(commands, JButton.class, "INFO").doClick();
        });
        await(() -> server.getTable("Informations").containsKey("I1/Cliente"));
        assertEquals("3", server.getTable("Calls").get("1000/1").get("stateTo"));

        // Closing only hides the window. The menu then shows that same object again.
        edt(() -> commands.dispatchEvent(new WindowEvent(commands, WindowEvent.WINDOW_CLOSING)));
        assertFalse(commands.isVisible());
        edt(() -> named(window.getJMenuBar(), JMenuItem.class, "Commands").doClick());
        assertTrue(commands.isVisible());
    }

    @Test
    void callTrekControlTellsItsListenersWhenTheSelectedCallChanges() throws Exception {
        AgentAdapter api = connect();
        // A control on its own adapter, outside any window.
        CallTrekControl control = new CallTrekControl(api);
        List<AgentCall> told = new Vector<AgentCall>();
        control.addListener(ctc -> told.add(ctc.getSelectedCall()));
        api.execute(api.getCommandMakeCall("2000", "1000"));
        await(() -> control.getModel().getSize() == 2);

        edt(() -> control.setSelectedIndex(1));
        // One selection gives exactly one notification, carrying the selected call object.
        assertEquals(1, told.size());
        assertSame(control.getModel().getElementAt(1), told.get(0));

        // The selected call cleared: nothing is selected any more.
        api.execute(api.getCommandConnectionClear());
        // Clearing the selected call gives a second notification, carrying null.
        await(() -> told.size() == 2);
        assertNull(told.get(1));
    }

    @Test
    void appletHostHandsTheAppletItsParameters() throws Exception {
        // The applet's parameters are given as name=value strings.
        Window frame = AppletHost.start("URL=//127.0.0.1:" + server.getPort(), "device=2200");
        List<JTextField> fields = all(frame, JTextField.class);
        // With a URL parameter, the URL field is not editable. The device field shows the device
        // parameter.
        assertFalse(fields.get(0).isEditable());
        assertEquals("2200", fields.get(1).getText());
        edt(() -> named(frame, JButton.class, "Open").doClick());
        await(() -> "Conectado".equals(state(frame)));
    }

    @Test
    void aboutFindsTheHelpPage() throws Exception {
        // The window is never shown; only the menu item's action runs.
        CTIFlexAPITesteWindow window = new CTIFlexAPITesteWindow();
        // A missing help.htm throws here, before any browser is started.
        edt(() -> named(window.getJMenuBar(), JMenuItem.class, "About").doClick());
    }
}
