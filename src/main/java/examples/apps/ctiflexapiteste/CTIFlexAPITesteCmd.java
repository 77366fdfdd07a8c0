/*
 * Console client that opens an AgentAdapter connection when it is constructed and then turns lines
 * typed on standard input into agent and call commands. The constructor registers this object for
 * stream events, call-collection changes and command results, adds two anonymous listeners that
 * log every call and agent change, and opens the stream last. main loops over input lines until
 * EXIT, QUIT or end of input, then closes the stream. The call callbacks log each record and, for
 * calls in state 3, one information value read through getInformations, whose table is released
 * after each use.
 */
package examples.apps.ctiflexapiteste;

import br.com.voicetechnology.flexapi.FlexAPI;
import br.com.voicetechnology.flexapi.agentadapter.AgentAdapter;
import br.com.voicetechnology.flexapi.agentadapter.AgentCall;
import br.com.voicetechnology.flexapi.agentadapter.AgentCalls;
import br.com.voicetechnology.flexapi.agentadapter.AgentInformations;
import br.com.voicetechnology.flexapi.agentadapter.AgentState;
import br.com.voicetechnology.flexapi.agentadapter.AgentStates;
import br.com.voicetechnology.flexapi.agentadapter.executable.CommandAnswer;
import br.com.voicetechnology.flexapi.agentadapter.executable.CommandRetrieve;
import br.com.voicetechnology.flexapi.agentadapter.executable.CommandSetInformation;
import br.com.voicetechnology.flexapi.collection.CollectionListener;
import br.com.voicetechnology.flexapi.executable.Command;
import br.com.voicetechnology.flexapi.executable.CommandListener;
import br.com.voicetechnology.flexapi.stream.FlexStreamListener;
import br.com.voicetechnology.flexapi.tables.Table;
import br.com.voicetechnology.util.Protocol;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.logging.Level;

public class CTIFlexAPITesteCmd
	implements FlexStreamListener, CollectionListener, CommandListener{

	
	/**
	 * The adapter opened by the constructor; main reaches it directly as api.api.
	 */
	private AgentAdapter api = null;
	
	public CTIFlexAPITesteCmd() throws URISyntaxException{
		api = new AgentAdapter();
		// The device and application number are fixed here; the server address comes from the
		// system property cti.url, by default the one written here. All are set before open() so
		// the connection uses them.
		api.getApplicationInfo().getDevice().setRamal("2150");
		api.getApplicationInfo().setNumber(21500);
		api.getApplicationInfo().setVersion("1.0.0");
		api.getStream().addListener(this);
		// Registers this object's added, deleted and updated for the call collection, so their
		// items are AgentCall records.
		api.getCalls().addListener(this);
		//Ouvinte anonimo adicional para as chamadas
		api.getCalls().addListener(new CollectionListener(){
			// Owner and item are cast before logging, so an owner or item of another type would
			// throw ClassCastException.
			public void added(Object owner, Object item, int index) {
				AgentCalls    tbl = (AgentCalls)owner;
				AgentCall 	  rec = (AgentCall)item;
				FlexAPI.getLogger().log(Level.INFO, new StringBuffer("Anonimous:").append(tbl).append(":").append(rec).toString());
			}
			public void deleted(Object owner, Object item, int index) {
				AgentCalls    tbl = (AgentCalls)owner;
				AgentCall 	  rec = (AgentCall)item;
				FlexAPI.getLogger().log(Level.INFO, new StringBuffer("Anonimous:").append(tbl).append(":").append(rec).toString());
			}
			public void updated(Object owner, Object item, int index) {
				AgentCalls    tbl = (AgentCalls)owner;
				AgentCall 	  rec = (AgentCall)item;
				FlexAPI.getLogger().log(Level.INFO, new StringBuffer("Anonimous:").append(tbl).append(":").append(rec).toString());
			}
		});
		//Ouvinte anonimo para os agentes
		api.getAgents().addListener(new CollectionListener(){
			public void added(Object owner, Object item, int index) {
				AgentStates   tbl = (AgentStates)owner;
				AgentState    rec = (AgentState) item;
				FlexAPI.getLogger().log(Level.INFO, new StringBuffer("Anonimous:").append(tbl).append(":").append(rec).toString());
			}
			public void deleted(Object owner, Object item, int index) {
				AgentStates   tbl = (AgentStates)owner;
				AgentState    rec = (AgentState) item;
				FlexAPI.getLogger().log(Level.INFO, new StringBuffer("Anonimous:").append(tbl).append(":").append(rec).toString());
			}
			public void updated(Object owner, Object item, int index) {
				AgentStates   tbl = (AgentStates)owner;
				AgentState    rec = (AgentState) item;
				FlexAPI.getLogger().log(Level.INFO, new StringBuffer("Anonimous:").append(tbl).append(":").append(rec).toString());
			}
		});

		// Registers this object for command responses and timeouts.
		api.getCommandControl().addListener(this);
		api.getStream().setURL(System.getProperty("cti.url", "//192.168.0.10:2556"));
		// Opened last, so every listener is in place before the connection can deliver events.
		api.getStream().open();
	}
	
	public void close(){
		api.getStream().close();
	}

	public static void main(String args[]) throws Exception, URISyntaxException {
		CTIFlexAPITesteCmd api = new CTIFlexAPITesteCmd();
		
		// One reader for the whole loop, so lines it has buffered ahead are not lost.
		BufferedReader cin = new BufferedReader(new InputStreamReader(System.in));
		while(true){
			String s = cin.readLine();
			// End of input (null) stops the loop just like EXIT or QUIT; every keyword is matched
			// case-insensitively through toUpperCase.
			if(
				(s == null)||
				(s.toUpperCase().equals("EXIT"))||
				(s.toUpperCase().equals("QUIT"))
			  ){
				break;
			}else if(s.toUpperCase().equals("CALL")){
				System.out.print("Origem:");
				String dev = cin.readLine();
				System.out.print("Destino:");
				String dto = cin.readLine();
				// Origin and destination are passed exactly as typed, without any check.
				api.api.execute(api.api.getCommandMakeCall(dev, dto));
			}else if(s.toUpperCase().equals("LOGON")){
				System.out.print("PIN:");
				String pin = cin.readLine();
				System.out.print("PAS:");
				String pas = cin.readLine();
				// Logon takes the PIN and password; the third argument is an empty string here, as
				// it is for logoff.
				api.api.execute(api.api.getCommandAgentLogon(pin, pas, ""));
			}else if(s.toUpperCase().equals("LOGOFF")){
				System.out.print("PIN:");
				String pin = cin.readLine();
				System.out.print("PAS:");
				String pas = cin.readLine();
				api.api.execute(api.api.getCommandAgentLogoff(pin, pas, ""));
			}else if(s.toUpperCase().equals("READY")){
				api.api.execute(api.api.getCommandAgentReady());
			}else if(s.toUpperCase().equals("NOTREADY")){
				// Not-ready is sent with 0 as its argument.
				api.api.execute(api.api.getCommandAgentNotReady(0));
			}else if(s.toUpperCase().equals("CONSULT")){
				System.out.print("Destino:");
				String dto = cin.readLine();
				api.api.execute(api.api.getCommandConsultation(dto));
			}else if(s.toUpperCase().equals("TRANSFER")){
				api.api.execute(api.api.getCommandTransfer());
			}else if(s.toUpperCase().equals("DEFLECT")){
				System.out.print("Destino:");
				String dto = cin.readLine();
				api.api.execute(api.api.getCommandDeflect(dto));
			}else if(s.toUpperCase().equals("HOLD")){
				api.api.execute(api.api.getCommandHold());
			}else if(s.toUpperCase().equals("RETRIEVE")){
				// Retrieve targets the call the adapter reports as held; with no held call,
				// nothing is sent and nothing is printed.
				AgentCall ac = api.api.getHoldCall();
				if(ac!=null){
					CommandRetrieve cmd = new CommandRetrieve();
					cmd.setDevice(ac.getDevice());
					cmd.setCallId(ac.getCallId());
					api.api.execute(cmd);
				}
			}else if(s.toUpperCase().equals("ANSWER")){
				// Answer targets the active call, copying its device and call id, and the command
				// gets its own listener that logs the response or the timeout.
				AgentCall ac = api.api.getActiveCall();
				if(ac!=null){
					CommandAnswer cmd = new CommandAnswer();
					cmd.setDevice(ac.getDevice());
					cmd.setCallId(ac.getCallId());
					cmd.addListener(new CommandListener(){
										public void onCommandResponse(Command command){
											FlexAPI.getLogger().log(Level.INFO, new StringBuffer("Chegou resposta do comando de Answer:").append(command.getResponse().getResponse()).toString());						
										}
										public void onCommandTimeout(Command command){
											FlexAPI.getLogger().log(Level.INFO, "Timeout no comando de Answer");
										}
									});	
									api.api.execute(cmd);
				}
				
			}else if(s.toUpperCase().equals("CLEAR")){
				// The adapter may return null here, in which case nothing is executed.
				Command cmd = api.api.getCommandConnectionClear();
				if(cmd!=null){
					cmd.addListener(new CommandListener(){
										public void onCommandResponse(Command command){
											FlexAPI.getLogger().log(Level.INFO, new StringBuffer("Chegou resposta do comando de ConnectionClear:").append(command.getResponse().getResponse()).toString());						
										}
										public void onCommandTimeout(Command command){
											FlexAPI.getLogger().log(Level.INFO, "Timeout no comando de ConnectionClear");
										}
									});	
					api.api.execute(cmd);
				}
			}else if(s.toUpperCase().equals("INFO")){
				System.out.print("Nome:");
				String propertyName  = cin.readLine();
				System.out.print("Valor:");
				String propertyValue = cin.readLine();
				// The name and value are read before the active call is checked, so with no active
				// call the input is consumed but no command is sent. The property is attached by
				// the call's internal id rather than its call id.
				AgentCall ac = api.api.getActiveCall();
				if(ac!=null){
					String ica = ac.getInternalCallId();
					CommandSetInformation cmd = new CommandSetInformation();
					cmd.setPropertyName(propertyName);
					cmd.setPropertyValue(propertyValue);
					cmd.setInternalCallId(ica);
					api.api.execute(cmd);
				}
			}else{
				// Any other line, including an empty one, prints this message and the loop
				// continues.
				System.out.println("Comando não implementado.");
			}
		}
		// Reached only through the break above, after end of input, EXIT or QUIT.
		api.close();
	}
				

	// definicao dos metodos da interface FlexStreamListener
	public void onError() {
		FlexAPI.getLogger().log(Level.INFO, "Erro na conexao com o servidor");
	}

	public void onDisconnect() {
		FlexAPI.getLogger().log(Level.INFO, "Desconectado do servidor");
	}

	public void onConnect() {
		FlexAPI.getLogger().log(Level.INFO, "Conectado ao servidor");
	}

	public void onReceive(Protocol protocol) {
		FlexAPI.getLogger().log(Level.INFO, new StringBuffer("Recebeu dados do servidor:").append(protocol.toString()).toString());
	}
	
	public void added(Object owner, Object item, int index) {
		// Items here come from the call collection; owner is cast to Table and item to AgentCall.
		FlexAPI.getLogger().log(Level.INFO, "Registro da tabela adicionado:");
		FlexAPI.getLogger().log(Level.INFO,owner.getClass().getName());
		FlexAPI.getLogger().log(Level.INFO,item.getClass().getName());
		
		Table    tbl = (Table)owner;
		FlexAPI.getLogger().log(Level.INFO, new StringBuffer("TableName:").append(tbl.getName()).toString());
		
		AgentCall 	  rec = (AgentCall)item;
		
		// For a call added in state 3, logs its CLR information value; that information table is
		// released right away, and a second one is fetched and released below for the full dump.
		if(rec.getState() == 3){
			Table info = api.getInformations(rec);
			AgentInformations ai = new AgentInformations(info);
			FlexAPI.getLogger().log(Level.INFO, new StringBuffer("#A:").append(ai.getValue("CLR")).toString());
			info.release();
		}
		
		FlexAPI.getLogger().log(Level.INFO, rec.toString());
		
		// Fetched again for every added call in any state, so each getInformations call is paired
		// with its own release.
		Table info = api.getInformations(rec);
		FlexAPI.getLogger().log(Level.INFO, info.toString());
		info.release();
	}

	public void deleted(Object owner, Object item, int index) {
		FlexAPI.getLogger().log(Level.INFO, "Registro da tabela apagado:");
		FlexAPI.getLogger().log(Level.INFO,owner.getClass().getName());
		FlexAPI.getLogger().log(Level.INFO,item.getClass().getName());
	}

	public void updated(Object owner, Object item, int index) {
		FlexAPI.getLogger().log(Level.INFO, "Registro da tabela alterado:");
		FlexAPI.getLogger().log(Level.INFO,owner.getClass().getName());
		FlexAPI.getLogger().log(Level.INFO,item.getClass().getName());
		
		AgentCall rec = (AgentCall)item;
		
		// Updates test the state the call is moving to, not its current state, and log the CLD
		// value when that state is 3.
		if(rec.getStateTo() == 3){
			
			Table info = api.getInformations(rec);
			AgentInformations ai = new AgentInformations(info);
			FlexAPI.getLogger().log(Level.INFO, new StringBuffer("#A:").append(ai.getValue("CLD")).toString());
			info.release();
			
		}
		
	}

	public void onCommandResponse(Command command) {
		
	}

	public void onCommandTimeout(Command command) {
		
	}
	
}
