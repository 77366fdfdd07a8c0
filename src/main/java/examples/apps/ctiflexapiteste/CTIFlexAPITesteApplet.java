/*
 * Swing applet that connects an AgentAdapter to a server URL and shows what that connection
 * reports. init builds the whole interface first and only then registers the applet as stream and
 * table listener, so the log area and the table tabs exist before any callback arrives. The
 * Open/Close button calls openAPI or closeAPI, while onConnect, onDisconnect and onError rewrite
 * the button and state labels; the button's text is the only connection state the button reads.
 * Each table added to the api's table collection becomes a tab, and every received protocol
 * message and table change is appended to the log.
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
import java.awt.event.ActionListener;
import java.net.URISyntaxException;

import javax.swing.JApplet;
import javax.swing.JButton;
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

public class CTIFlexAPITesteApplet
	extends JApplet
	implements FlexStreamListener, CollectionListener{

	/**
	 * Values accepted by setConnectionState; any other value leaves both labels unchanged.
	 */
	private final int STT_Disconnected	= 0;
	private final int STT_Connected		= 1;
	
	/**
	 * Single adapter created in init and shared with the commands window built in getFrmCommands.
	 */
	private AgentAdapter 	api			= null;
	/**
	 * Created on first use of the Commands menu item and reused after that.
	 */
	private CTIFACommands 	frmCommands	= null;
    
	private JPanel jContentPane = null;
	private JMenuBar jJMenuBar = null;
	private JMenu viewMenu = null;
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
	 * Builds the interface and registers the applet as listener of the api
	 */
	public void init() {
		setJMenuBar(getJJMenuBar());
		setSize(400, 300);
		setContentPane(getJContentPane());
		// The adapter is created after the content pane, so txtLog, lblState and tbpnlTables
		// already exist when the listeners registered below start receiving events.
		api = new AgentAdapter();
		api.getApplicationInfo().setVersion("1.0.0");
		api.getStream().addListener(this);
		api.getTables().addListener(this);
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	 
	private JPanel getJPanel() {
		// Builds the top form once: three label/field rows in columns 0 and 1 of a GridBagLayout,
		// plus the Open/Close button in column 2.
		if (jPanel == null) {
			jLabel2 =  new  JLabel();
			jLabel1 =  new  JLabel();
			jLabel =  new  JLabel();
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jLabel.setText("URL:");
			jLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabel1.setText("Device:");
			jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabel2.setText("App Number:");
			jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
			
			GridBagConstraints gbc_url		= new GridBagConstraints();
			gbc_url.gridx					= 0;
			gbc_url.gridy					= 0;
			gbc_url.fill					= GridBagConstraints.HORIZONTAL;
			
			GridBagConstraints gbc_txtURL	= new GridBagConstraints();
			gbc_txtURL.gridx				= 1;
			gbc_txtURL.gridy				= 0;
			gbc_txtURL.fill					= GridBagConstraints.HORIZONTAL;
			
			// Puts the button in column 2 of row 2, beside the App Number field, not on the URL row.
			GridBagConstraints gbc_btnOpenClose	= new GridBagConstraints();
			gbc_btnOpenClose.gridx			= 2;
			gbc_btnOpenClose.gridy			= 2;
			
			GridBagConstraints gbc_device	= new GridBagConstraints();
			gbc_device.gridx				= 0;
			gbc_device.gridy				= 1;
			gbc_device.fill					= GridBagConstraints.HORIZONTAL;
			
			GridBagConstraints gbc_txtDevice	= new GridBagConstraints();
			gbc_txtDevice.gridx				= 1;
			gbc_txtDevice.gridy				= 1;
			gbc_txtDevice.fill				= GridBagConstraints.HORIZONTAL;
			
			GridBagConstraints gbc_appNumber	= new GridBagConstraints();
			gbc_appNumber.gridx				= 0;
			gbc_appNumber.gridy				= 2;
			gbc_appNumber.fill				= GridBagConstraints.HORIZONTAL;
			
			GridBagConstraints gbc_txtAppNumber	= new GridBagConstraints();
			gbc_txtAppNumber.gridx			= 1;
			gbc_txtAppNumber.gridy			= 2;
			gbc_txtAppNumber.fill			= GridBagConstraints.HORIZONTAL;
	
			jPanel.add(jLabel, 		gbc_url);
			jPanel.add(getTxtURL(),	gbc_txtURL);
			jPanel.add(getBtnOpenClose(), gbc_btnOpenClose);
	
			jPanel.add(jLabel1, gbc_device);
			jPanel.add(getTxtDevice(), gbc_txtDevice);
			jPanel.add(jLabel2, gbc_appNumber);
			jPanel.add(getTxtAppNumber(), gbc_txtAppNumber);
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
			// The address comes only from the applet parameter URL, because the field is
			// read-only; openAPI reads it from here.
			txtURL.setText(getParameter("URL"));
			txtURL.setEditable(false);
			txtURL.setPreferredSize(new Dimension(150, 20));
		}
		return txtURL;
	}

	private void log(String msg){
		// Appends one line ending in CRLF; txtLog must already exist, which init guarantees by
		// building the content pane first.
		txtLog.append(msg + "\r\n");
	}

	private void setConnectionState(int state){
		// Only STT_Connected and STT_Disconnected are handled; the button text set here is what
		// the button's listener tests to choose between opening and closing.
		switch(state){
			case STT_Connected : {
				btnOpenClose.setText("Close");
				lblState.setText("Conectado");
				break;
			}
			case STT_Disconnected :{
				btnOpenClose.setText("Open");
				lblState.setText("Desconectado");
				break;
			}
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
			btnOpenClose.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// The action is chosen from the label: "Open" opens, any other text closes.
					// The label flips only when the stream calls onConnect or onDisconnect, so a
					// second click before that calls openAPI again, which closes and reopens the
					// stream.
					if(btnOpenClose.getText().equals("Open")){
						try {
							openAPI();
						} catch (URISyntaxException e1) {
							// A malformed URL is only reported in the log.
							log(e1.getMessage());
						}
					}else
						closeAPI();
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
			// The Log tab holds the text area; the Tabelas tab holds one sub-tab per table that
			// the api adds.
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
			// Falls back to device 1000 when the applet has no device parameter.
			String dev = getParameter("device");
			if(dev == null)
				dev = "1000";
			txtDevice.setText(dev);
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
			// Default application number; openAPI replaces a non-numeric value with 0.
			txtAppNumber.setText("1");			
		}
		return txtAppNumber;
	}

	public static void main(String[] args) {
		// Standalone start opens a CTIFlexAPITesteWindow rather than running this applet.
		CTIFlexAPITesteWindow application = new CTIFlexAPITesteWindow();
		application.setVisible(true);
	}

	private void openAPI() throws URISyntaxException{
		//Aplica o dispositivo na aplicacao
		api.getApplicationInfo().getDevice().setRamal(txtDevice.getText());
		try{
			// Any parse failure, for example "12a" or an empty field, sets both the field and the
			// application number to 0, so the two stay in agreement.
			api.getApplicationInfo().setNumber(Integer.parseInt(txtAppNumber.getText()));			
		}catch(Exception e){
			txtAppNumber.setText("0");
			api.getApplicationInfo().setNumber(0);			
		}
		// URL, device and number are all applied before the stream is reopened, so the new
		// connection uses them.
		api.getStream().setURL(txtURL.getText());
		//Reabre a conexao
		api.getStream().close();
		api.getStream().open();
	}

	private void closeAPI(){
		// The labels change only when the stream reports onDisconnect.
		api.getStream().close();
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// lblState is created here, so setConnectionState depends on the content pane having
			// been built.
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
			jJMenuBar.add(getViewMenu());
		}
		return jJMenuBar;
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
	 * This method initializes frmCommands	
	 * 	
	 * @return examples.apps.ctiflexapiteste.CTIFACommands	
	 */    
	private CTIFACommands getFrmCommands() {
		if (frmCommands == null) {
			// Shares this applet's adapter, so commands sent from that window go through the
			// connection opened by the Open button.
			frmCommands = new CTIFACommands(this.api);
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
			commandsMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getFrmCommands().setVisible(true);
				}
			});
		}
		return commandsMenuItem;
	}

	
	
	
	//Implementacao dos metodos EventListener das apis
	public void onError() {
		// An error is handled exactly like a disconnect: the labels are reset and the table tabs
		// are cleared.
		onDisconnect();
	}

	public void onDisconnect() {
		setConnectionState(STT_Disconnected);
		// Removes every table tab; tables announced after the next connect get fresh tabs through
		// added.
		tbpnlTables.removeAll();
	}

	public void onConnect() {
		setConnectionState(STT_Connected);
		Toolkit.getDefaultToolkit().beep();
	}

	public void onReceive(Protocol protocol) {
		log(new StringBuffer("Received:").append(protocol.toString()).toString());
	}
	
	public void added(Object owner, Object item, int index) {
		// Null items are ignored; any other item is cast to Table, since this listener is
		// registered only on the api's table collection.
		if(item==null)
			return;

		Table table = (Table) item;
		log( new StringBuffer("Tabela adicionada:").append(table.getName()).toString());
		log(table.toString());
		// Each added table gets its own tab titled with its name; deleted and updated only log, so
		// a removed table keeps its tab until the next disconnect.
		tbpnlTables.addTab(table.getName(),new TablePanel(table));

	}

	public void deleted(Object owner, Object item, int index) {
		if(item==null)
			return;
		log( new StringBuffer("Tabela apagada:").append(((Table) item).getName()).toString());
	}

	public void updated(Object owner, Object item, int index) {
		if(item==null)
			return;
		log( new StringBuffer("Tabela alterada:").append(((Table) item).getName()).toString());
	}
}
