/*
 * A Swing window for trying out an AgentAdapter connection to a CTI server. It shows a form for
 * the URL, device and application number, an Open/Close button, a state label, and tabs for a text
 * log and for tables. The constructor builds the whole UI first, then creates the adapter and
 * registers the window as listener for both its stream and its table collection. Clicking Open
 * copies the form values into the adapter and reopens the stream. Stream callbacks then switch the
 * button and label, clear the table tabs, and log each received protocol message, while
 * table-collection callbacks log changes and add one tab per added table.
 */
package examples.apps.ctiflexapiteste;

import br.com.voicetechnology.flexapi.agentadapter.AgentAdapter;
import br.com.voicetechnology.flexapi.collection.CollectionListener;
import br.com.voicetechnology.flexapi.stream.FlexStreamListener;
import br.com.voicetechnology.flexapi.tables.Table;
import br.com.voicetechnology.flexapi.views.table.TablePanel;
import br.com.voicetechnology.util.Protocol;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Aplicacao de teste para a biblioteca Flex API.
 *
 */
public class CTIFlexAPITesteWindow extends JFrame implements FlexStreamListener, CollectionListener {

    /**
     * Both states are constant variables, because they are final and set from constant
     * expressions, which is why they work as case labels in setConnectionState even though they
     * are instance fields.
     */
    private final int STT_Disconnected = 0;
    private final int STT_Connected = 1;

    /**
     * Stays null until the constructor creates it after initialize(), so no listener callback can
     * arrive before the widgets they touch exist.
     */
    private AgentAdapter api = null;

    /**
     * Created on the first View > Commands click and kept, so later clicks show the same window
     * bound to the same adapter.
     */
    private CTIFACommands frmCommands = null;

    private JPanel jContentPane = null;
    private JMenuBar jJMenuBar = null;
    private JMenu fileMenu = null;
    private JMenu viewMenu = null;
    private JMenu helpMenu = null;
    private JMenuItem exitMenuItem = null;
    private JMenuItem aboutMenuItem = null;
    private JMenuItem commandsMenuItem = null;
    private JPanel jPanel = null;
    private JLabel jLabel = null;
    private JTextField txtURL = null;
    private JButton btnOpenClose = null;
    private JLabel lblState = null;
    private JTabbedPane jTabbedPane = null;
    private JScrollPane jScrollPane = null;
    private JTextArea txtLog = null;
    private JTabbedPane tbpnlTables = null;
    private JLabel jLabel1 = null;
    private JTextField txtDevice = null;
    private JLabel jLabel2 = null;
    private JTextField txtAppNumber = null;

    /**
     * This method initializes jPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel() {
        // Lays out three rows: URL on row 0, Device on row 1, App Number on row 2, with the button
        // in column 2 of row 2. The button's constraints set no fill, so it keeps its 80x18
        // preferred size while the labels and fields stretch horizontally.
        if (jPanel == null) {
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            jLabel2 = new JLabel();
            jLabel1 = new JLabel();
            jLabel = new JLabel();
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            jLabel.setText("URL:");
            jLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            jLabel1.setText("Device:");
            jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
            jLabel2.setText("App Number:");
            jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.gridx = 2;
            gridBagConstraints2.gridy = 2;
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 1;
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.gridx = 1;
            gridBagConstraints4.gridy = 1;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints5.gridx = 0;
            gridBagConstraints5.gridy = 2;
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints6.gridx = 1;
            gridBagConstraints6.gridy = 2;
            gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
            // The getTxt* calls here are what create the three text fields, so openAPI, which
            // reads the fields directly, depends on this panel having been built.
            jPanel.add(jLabel, gridBagConstraints);
            jPanel.add(getTxtURL(), gridBagConstraints1);
            jPanel.add(getBtnOpenClose(), gridBagConstraints2);
            jPanel.add(jLabel1, gridBagConstraints3);
            jPanel.add(getTxtDevice(), gridBagConstraints4);
            jPanel.add(jLabel2, gridBagConstraints5);
            jPanel.add(getTxtAppNumber(), gridBagConstraints6);
        }
        return jPanel;
    }

    /**
     * This method initializes txtURL	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getTxtURL() {
        if (txtURL == null) {
            txtURL = new JTextField();
            // This text is passed unchanged to the stream's setURL when Open is clicked.
            txtURL.setText("//127.0.0.1:2556");
            txtURL.setPreferredSize(new Dimension(150, 20));
        }
        return txtURL;
    }

    /**
     * Appends a CRLF after each message. txtLog is created while initialize() builds the tabs,
     * before any callback can call this.
     */
    private void log(String msg) {
        txtLog.append(msg + "\r\n");
    }

    /**
     * The button text set here also serves as the connection flag: the button's listener compares
     * it with "Open", so both strings must stay in step. Values other than the two STT_ constants
     * change nothing.
     */
    private void setConnectionState(int state) {
        switch (state) {
            case STT_Disconnected:
                {
                    btnOpenClose.setText("Open");

                    lblState.setText("Desconectado");
                    break;
                }

            case STT_Connected:
                {
                    btnOpenClose.setText("Close");

                    lblState.setText("Conectado");
                    break;
                }

            default:
                break;
        }
    }

    /**
     * This method initializes btnOpenClose	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getBtnOpenClose() {
        if (btnOpenClose == null) {
            btnOpenClose = new JButton();
            btnOpenClose.setText("Open");
            btnOpenClose.setPreferredSize(new Dimension(80, 18));
            btnOpenClose.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Picks the action from the current label, not from the stream. The label
                    // changes only when onConnect or onDisconnect runs, so clicking Open twice
                    // before the connection is made calls openAPI twice, and each call closes and
                    // reopens the stream.
                    if (btnOpenClose.getText().equals("Open")) {
                        try {
                            openAPI();
                        } catch (URISyntaxException e1) {
                            // A malformed URL is only written to the log tab, and the button and
                            // state label keep their current text.
                            log(e1.getMessage());
                        }
                    } else {
                        closeAPI();
                    }
                }
            });
        }
        return btnOpenClose;
    }

    /**
     * This method initializes jTabbedPane	
     * 	
     * @return javax.swing.JTabbedPane	
     */
    private JTabbedPane getJTabbedPane() {
        if (jTabbedPane == null) {
            jTabbedPane = new JTabbedPane();
            // The log scroll pane becomes the first tab, and the nested tabbed pane for tables
            // becomes the second.
            jTabbedPane.addTab("Log", null, getJScrollPane(), null);
            jTabbedPane.addTab("Tabelas", null, getTbpnlTables(), null);
        }
        return jTabbedPane;
    }

    /**
     * This method initializes jScrollPane	
     * 	
     * @return javax.swing.JScrollPane	
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getTxtLog());
        }
        return jScrollPane;
    }

    /**
     * This method initializes txtLog	
     * 	
     * @return javax.swing.JTextArea	
     */
    private JTextArea getTxtLog() {
        if (txtLog == null) {
            txtLog = new JTextArea();
        }
        return txtLog;
    }

    /**
     * This method initializes tbpnlTables	
     * 	
     * @return javax.swing.JTabbedPane	
     */
    private JTabbedPane getTbpnlTables() {
        // Starts empty, gets one tab per table in added(), and is emptied in onDisconnect.
        if (tbpnlTables == null) {
            tbpnlTables = new JTabbedPane();
        }
        return tbpnlTables;
    }

    /**
     * This method initializes txtDevice	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getTxtDevice() {
        if (txtDevice == null) {
            txtDevice = new JTextField();
            txtDevice.setText("1000");
        }
        return txtDevice;
    }

    /**
     * This method initializes txtAppNumber	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getTxtAppNumber() {
        if (txtAppNumber == null) {
            txtAppNumber = new JTextField();
            txtAppNumber.setText("1");
        }
        return txtAppNumber;
    }

    /**
     * Builds and shows the window on the thread that calls main.
     */
    public static void main(String[] args) {
        CTIFlexAPITesteWindow application = new CTIFlexAPITesteWindow();
        application.setVisible(true);
    }

    /**
     * This is the default constructor
     */
    public CTIFlexAPITesteWindow() {
        super();

        // Must run before the adapter is created and the listeners are registered, because the
        // callbacks use txtLog, tbpnlTables, btnOpenClose and lblState, all of which are made
        // here.
        initialize();

        // Cria a API.
        api = new AgentAdapter();
        
        // Informa a versao da aplicacao.
        api.getApplicationInfo().setVersion("1.0.0");
        // Adiciona-se como escutador para eventos do stream da API.
        api.getStream().addListener(this);
        // Adiciona-se como escutador para eventos das tabelas da API.
        api.getTables().addListener(this);
    }

    /**
     * Copies the form into the adapter's application info, then restarts the stream with the URL.
     * It does not touch the button or label itself, since those change only through the onConnect
     * and onDisconnect callbacks.
     */
    private void openAPI() throws URISyntaxException {
        // Informa o device da aplicacao.
        api.getApplicationInfo().getDevice().setRamal(txtDevice.getText());
        // Informa o numero da aplicacao.
        try {
            // If the text is not an integer, for example "abc" or an empty field, the catch resets
            // both the field and the application number to 0 instead of aborting the open.
            api.getApplicationInfo().setNumber(Integer.parseInt(txtAppNumber.getText()));
        } catch (Exception e) {
            txtAppNumber.setText("0");

            api.getApplicationInfo().setNumber(0);
        }

        // Informa o URL do servidor CTI ao stream da API.
        api.getStream().setURL(txtURL.getText());

        // Fecha o stream, se aberto.
        api.getStream().close();
        // Abre o stream.
        api.getStream().open();
    }

    /**
     * Only closes the stream; the button goes back to "Open" when the stream reports onDisconnect.
     */
    private void closeAPI() {
        api.getStream().close();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Closing the window ends the JVM, which is the same effect as File > Exit.
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.setJMenuBar(getJJMenuBar());
        this.setSize(400, 300);
        // Building the content pane creates lblState and btnOpenClose, which setConnectionState
        // writes to later.
        this.setContentPane(getJContentPane());
        this.setTitle("CTI Server Flex API Teste");
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            // The label reads "State" until the first connect or disconnect callback replaces it.
            lblState = new JLabel();
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            lblState.setText("State");
            jContentPane.add(getJPanel(), BorderLayout.NORTH);
            jContentPane.add(lblState, BorderLayout.SOUTH);
            jContentPane.add(getJTabbedPane(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes jJMenuBar
     *
     * @return javax.swing.JMenuBar
     */
    private JMenuBar getJJMenuBar() {
        if (jJMenuBar == null) {
            jJMenuBar = new JMenuBar();
            jJMenuBar.add(getFileMenu());
            jJMenuBar.add(getViewMenu());
            jJMenuBar.add(getHelpMenu());
        }
        return jJMenuBar;
    }

    /**
     * This method initializes fileMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getFileMenu() {
        if (fileMenu == null) {
            fileMenu = new JMenu();
            fileMenu.setText("File");
            fileMenu.add(getExitMenuItem());
        }
        return fileMenu;
    }

    /**
     * This method initializes viewMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getViewMenu() {
        if (viewMenu == null) {
            viewMenu = new JMenu();
            viewMenu.setText("View");
            viewMenu.add(getCommandsMenuItem());
        }
        return viewMenu;
    }

    /**
     * This method initializes helpMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getHelpMenu() {
        if (helpMenu == null) {
            helpMenu = new JMenu();
            helpMenu.setText("Help");
            helpMenu.add(getAboutMenuItem());
        }
        return helpMenu;
    }

    /**
     * This method initializes exitMenuItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getExitMenuItem() {
        if (exitMenuItem == null) {
            exitMenuItem = new JMenuItem();
            exitMenuItem.setText("Exit");
            exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Ends the JVM at once with status 0, the same as closing the window.
                    System.exit(0);
                }
            });
        }
        return exitMenuItem;
    }

    /**
     * This method initializes aboutMenuItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getAboutMenuItem() {
        if (aboutMenuItem == null) {
            aboutMenuItem = new JMenuItem();
            aboutMenuItem.setText("About");
            aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    try {
                        // Starts a browser from a fixed Windows install path and passes it the
                        // file path of help.htm. The resource is looked up relative to the package
                        // of the listener's class, which is this same package. An IOException from
                        // exec is only printed to standard error.
                        Runtime.getRuntime().exec("C:\\Arquivos de programas\\Internet Explorer\\iexplore.exe file:" + this.getClass().getResource("help.htm").getFile());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
        return aboutMenuItem;
    }

    /**
     * Passes the window's own adapter, so commands sent from that window go over the same stream
     * this window listens to.
     */
    private CTIFACommands getFrmCommands() {
        if (frmCommands == null) {
            frmCommands = new CTIFACommands(api);
        }
        return frmCommands;
    }

    /**
     * This method initializes commandsMenuItem	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getCommandsMenuItem() {
        if (commandsMenuItem == null) {
            commandsMenuItem = new JMenuItem();
            commandsMenuItem.setText("Commands");
            commandsMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    getFrmCommands().setVisible(true);
                }
            });
        }
        return commandsMenuItem;
    }

    /**
     * Any stream error is handled exactly like a disconnect.
     */
    public void onError() {
        onDisconnect();
    }

    public void onDisconnect() {
        setConnectionState(STT_Disconnected);

        // Removes every table tab, so tables from a closed session do not stay visible.
        tbpnlTables.removeAll();
    }

    public void onConnect() {
        setConnectionState(STT_Connected);

        // Gives an audible signal on connect, along with the label and button change.
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Each incoming protocol message goes to the log, using its toString form.
     */
    public void onReceive(Protocol protocol) {
        log("Received:" + protocol.toString());
    }

    /**
     * Null items are skipped. Any other item is cast to Table, so a collection holding other types
     * would throw here. The index argument is not used, and each call adds a new tab titled with
     * the table name, so two tables with the same name get two tabs.
     */
    public void added(Object owner, Object item, int index) {
        if (item == null)
            return;

        Table table = (Table) item;
        
        log("Tabela adicionada:" + table.getName());
        
        log(table.toString());
        
        // TablePanel is given the Table object itself and shows its contents, while this window
        // only logs the name and the toString text.
        tbpnlTables.addTab(table.getName(), new TablePanel(table));
    }

    /**
     * Only logs the deletion by name. The table's tab is left in place until onDisconnect clears
     * all tabs.
     */
    public void deleted(Object owner, Object item, int index) {
        if (item == null)
            return;

        log("Tabela apagada:" + ((Table) item).getName());
    }

    /**
     * Only logs which table changed; the window's own code does nothing else with the update.
     */
    public void updated(Object owner, Object item, int index) {
        if (item == null)
            return;

        log("Tabela alterada:" + ((Table) item).getName());
    }
}
