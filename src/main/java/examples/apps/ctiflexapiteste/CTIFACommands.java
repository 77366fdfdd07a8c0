/*
 * A Swing frame with the console client's commands: input fields at the top, a CallTrekControl of
 * the adapter's calls in the middle and one button per COMMANDS entry at the bottom. Every button
 * reports to actionPerformed, which reads the field texts at click time, builds a command, and
 * passes it to api.execute. Most commands come from the adapter's factory methods; commands tied
 * to the selected call are built directly. Because the adapter is the opener's, commands travel on
 * its connection and the list follows its call collection. Components are created lazily by their
 * getters, all reached once through initialize.
 */
package examples.apps.ctiflexapiteste;

import br.com.voicetechnology.flexapi.agentadapter.AgentAdapter;
import br.com.voicetechnology.flexapi.agentadapter.AgentCall;
import br.com.voicetechnology.flexapi.agentadapter.executable.CommandAnswer;
import br.com.voicetechnology.flexapi.agentadapter.executable.CommandRetrieve;
import br.com.voicetechnology.flexapi.agentadapter.executable.CommandSetInformation;
import br.com.voicetechnology.flexapi.executable.Command;

import examples.apps.CallTrekControl;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Janela de comandos: a button for each command of the console client, sent through the
 * AgentAdapter of the window or applet that opened it, and the agent's calls.
 */
public class CTIFACommands extends JFrame implements ActionListener {

    /**
     * The console client's commands. Each button's action command is its name, on which
     * actionPerformed dispatches.
     */
    private static final String[] COMMANDS = {"CALL", "LOGON", "LOGOFF", "READY", "NOTREADY",
        "CONSULT", "TRANSFER", "DEFLECT", "HOLD", "RETRIEVE", "ANSWER", "CLEAR", "INFO"};

    /**
     * The opener's adapter. Every command is sent on its stream, and its call collection feeds the
     * call list.
     */
    private AgentAdapter api = null;

    private JPanel jContentPane = null;
    private JPanel jPanel = null;
    private JPanel pnlButtons = null;
    /**
     * The fields are read at click time. Origem and Destino give from/to, PIN and PAS give the pin
     * and password for LOGON and LOGOFF, and Nome and Valor give the INFO name and value.
     */
    private JTextField txtOrigem = null;
    private JTextField txtDestino = null;
    private JTextField txtPIN = null;
    private JTextField txtPAS = null;
    private JTextField txtNome = null;
    private JTextField txtValor = null;
    private CallTrekControl callTrekControl = null;

    /**
     * This is the default constructor
     */
    public CTIFACommands(AgentAdapter api) {
        super();
        this.api = api;
        // Builds the whole component tree, so the call list is registered on the adapter as soon
        // as the frame exists, even while hidden.
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Closing only hides the window; the window or applet that opened it shows it again.
        this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        this.setSize(600, 400);
        this.setContentPane(getJContentPane());
        this.setTitle("Commands");
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Lazy getter: later calls return the same panel, so the components are never added twice.
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getJPanel(), BorderLayout.NORTH);
            // Wrapped in a scroll pane, so a long call list scrolls instead of pushing out the
            // buttons.
            jContentPane.add(new JScrollPane(getCallTrekControl()), BorderLayout.CENTER);
            jContentPane.add(getPnlButtons(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * This method initializes jPanel: a label and a field for each input the console client
     * prompts for.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            jPanel = new JPanel();
            // Zero rows and four columns give two label-field pairs per row. The six fields make
            // three rows: Origem/Destino, PIN/PAS and Nome/Valor. Tree order then lists the fields
            // in that sequence, at indexes 0 to 5.
            jPanel.setLayout(new GridLayout(0, 4));
            txtOrigem = addField("Origem:");
            txtDestino = addField("Destino:");
            txtPIN = addField("PIN:");
            txtPAS = addField("PAS:");
            txtNome = addField("Nome:");
            txtValor = addField("Valor:");
        }
        return jPanel;
    }

    /**
     * jPanel must already exist, so this is only called from getJPanel after it is created. Each
     * label is added before its field.
     */
    private JTextField addField(String label) {
        JLabel jLabel = new JLabel(label);
        jLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        JTextField txtField = new JTextField();
        jPanel.add(jLabel);
        jPanel.add(txtField);
        return txtField;
    }

    /**
     * This method initializes pnlButtons
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPnlButtons() {
        if (pnlButtons == null) {
            pnlButtons = new JPanel();
            // Five columns: the 13 commands fill two full rows and a third row of three.
            pnlButtons.setLayout(new GridLayout(0, 5));
            for (String command : COMMANDS) {
                JButton button = new JButton(command);
                // The action command defaults to the button text, which is the COMMANDS name that
                // actionPerformed compares.
                button.addActionListener(this);
                pnlButtons.add(button);
            }
        }
        return pnlButtons;
    }

    /**
     * This method initializes callTrekControl
     *
     * @return examples.apps.CallTrekControl
     */
    private CallTrekControl getCallTrekControl() {
        // Created once, so the window registers only one listener on the adapter's call
        // collection.
        if (callTrekControl == null) {
            callTrekControl = new CallTrekControl(api);
        }
        return callTrekControl;
    }

    /**
     * Sends what the console client sends for the command of the button.
     */
    public void actionPerformed(ActionEvent e) {
        String s = e.getActionCommand();
        // ANSWER, RETRIEVE and INFO act on the call selected in the call list. Without one,
        // nothing is sent.
        AgentCall ac = getCallTrekControl().getSelectedCall();
        // Dispatch compares exact strings. An unmatched command, or a call-bound one with ac null,
        // falls through every branch and sends nothing.
        if (s.equals("CALL")) {
            api.execute(api.getCommandMakeCall(txtOrigem.getText(), txtDestino.getText()));
        } else if (s.equals("LOGON")) {
            // Logon and logoff pass an empty group.
            api.execute(api.getCommandAgentLogon(txtPIN.getText(), txtPAS.getText(), ""));
        } else if (s.equals("LOGOFF")) {
            api.execute(api.getCommandAgentLogoff(txtPIN.getText(), txtPAS.getText(), ""));
        } else if (s.equals("READY")) {
            api.execute(api.getCommandAgentReady());
        } else if (s.equals("NOTREADY")) {
            // NOTREADY always sends reason 0.
            api.execute(api.getCommandAgentNotReady(0));
        } else if (s.equals("CONSULT")) {
            api.execute(api.getCommandConsultation(txtDestino.getText()));
        } else if (s.equals("TRANSFER")) {
            // TRANSFER and HOLD carry only this device. The adapter's factory adds nothing else.
            api.execute(api.getCommandTransfer());
        } else if (s.equals("DEFLECT")) {
            api.execute(api.getCommandDeflect(txtDestino.getText()));
        } else if (s.equals("HOLD")) {
            api.execute(api.getCommandHold());
        } else if (s.equals("RETRIEVE") && ac != null) {
            CommandRetrieve cmd = new CommandRetrieve();
            // Device and call id come from the selected call rather than from this window's
            // device, so any listed call can be retrieved or answered.
            cmd.setDevice(ac.getDevice());
            cmd.setCallId(ac.getCallId());
            api.execute(cmd);
        } else if (s.equals("ANSWER") && ac != null) {
            CommandAnswer cmd = new CommandAnswer();
            cmd.setDevice(ac.getDevice());
            cmd.setCallId(ac.getCallId());
            api.execute(cmd);
        } else if (s.equals("CLEAR")) {
            // CLEAR ignores the list selection: the adapter picks this device's call that is not
            // held.
            Command cmd = api.getCommandConnectionClear();
            // When there is no active call, nothing is sent.
            if (cmd != null)
                api.execute(cmd);
        } else if (s.equals("INFO") && ac != null) {
            CommandSetInformation cmd = new CommandSetInformation();
            cmd.setPropertyName(txtNome.getText());
            cmd.setPropertyValue(txtValor.getText());
            // The information is tied to the call by its internal id. The name and value are sent
            // as typed, even when empty.
            cmd.setInternalCallId(ac.getInternalCallId());
            api.execute(cmd);
        }
    }
}
