/*
 * Runs the console client's main on another thread, with System.in replaced by a pipe and
 * System.out captured, and checks the library log and the CTIServer's tables after each typed
 * command. setUp starts a server on a free port, adds a handler to FlexAPI's logger and swaps the
 * standard streams; tearDown undoes all of this, in the same test instance. type writes lines and
 * then polls the log with await, so every step waits for its answer before the next one is typed.
 * The second test covers a refused connection and a command that times out with no connection at
 * all.
 */
package examples.apps.ctiflexapiteste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.voicetechnology.flexapi.FlexAPI;
import br.com.voicetechnology.flexapi.agentadapter.AgentAdapter;
import br.com.voicetechnology.flexapi.executable.Command;
import br.com.voicetechnology.flexapi.executable.CommandListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.CTIServer;

/**
 * The console client driven through its main, with commands typed on a pipe, against the CTI
 * server stand-in.
 */
class CTIFlexAPITesteCmdTest {

    /**
     * StringBuffer is synchronized, because the library logs from its own threads while the test
     * reads the buffer.
     */
    private final StringBuffer log = new StringBuffer();
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            // Only the message text is kept, one per line, which the contains checks match
            // against.
            log.append(record.getMessage()).append('\n');
        }

        public void flush() {
        }

        public void close() {
        }
    };
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The originals are saved so tearDown can restore them. Otherwise later tests would read from
     * the pipe and print into the buffer.
     */
    private final PrintStream systemOut = System.out;
    private final InputStream systemIn = System.in;
    private CTIServer server;
    private PipedOutputStream typed;

    @BeforeEach
    void setUp() throws Exception {
        // Port 0 lets the server take a free port, which getPort then gives for cti.url.
        server = new CTIServer(0).start();
        FlexAPI.getLogger().addHandler(handler);
        typed = new PipedOutputStream();
        // Whatever is written to typed becomes the client's standard input, line by line.
        System.setIn(new PipedInputStream(typed));
        // Autoflush, so the client's output lands in out without waiting for close.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void tearDown() throws Exception {
        FlexAPI.getLogger().removeHandler(handler);
        System.setIn(systemIn);
        System.setOut(systemOut);
        // cti.url is set per test and cleared here, so it does not reach other tests.
        System.clearProperty("cti.url");
        server.close();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about 5 s. The final assertTrue checks once more, so a
        // condition met during the last sleep still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /** Types the lines, then waits until the log holds what they lead to. */
    private void type(String expected, String... lines) throws Exception {
        // Each line ends in a newline, for example type(x, "CALL", "2151", "2150") writes
        // "CALL\n2151\n2150\n".
        typed.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        typed.flush();
        // The log accumulates over the whole test, so each expected text names something unique to
        // its step, such as the response id.
        await(() -> log.toString().contains(expected));
    }

    private String state(String table, String key, String field) {
        return server.getTable(table).get(key).get(field);
    }

    @Test
    void runsTypedCommandsAgainstTheServer() throws Exception {
        System.setProperty("cti.url", "//127.0.0.1:" + server.getPort());
        // main blocks reading input until EXIT, so it runs asynchronously. Checked exceptions are
        // wrapped because the Runnable cannot throw them.
        CompletableFuture<Void> main = CompletableFuture.runAsync(() -> {
            try {
                CTIFlexAPITesteCmd.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The Calls table message shows the client has connected and received the tables.
        await(() -> log.toString().contains("msg=table&table=Calls"));
        assertTrue(log.toString().contains("Conectado ao servidor"));

        // Without a held or an active call, RETRIEVE and CLEAR send nothing: CALL is command 1.
        type("msg=response&id=1&response=OK", "RETRIEVE", "CLEAR", "CALL", "2151", "2150");
        assertTrue(log.toString().contains("#A:2151"), "CLR of the call added connected");
        // Calls records are keyed as device/number; this reads the called device's record.
        assertEquals("2", state("Calls", "2150/1", "stateTo"));

        // ANSWER is sent twice. The second gets an error reply because the call no longer alerts,
        // and the client logs that reply too.
        type("Chegou resposta do comando de Answer:OK", "ANSWER");
        assertTrue(log.toString().contains("#A:2150"), "CLD of the call moved to connected");
        type("Chegou resposta do comando de Answer:Call not alerting", "ANSWER");

        // Ids count every command sent: CALL 1, both ANSWERs 2 and 3, so HOLD is 4. The earlier
        // RETRIEVE and CLEAR took no id.
        type("msg=response&id=4&response=OK", "HOLD");
        assertEquals("4", state("Calls", "2150/1", "stateTo"));
        type("msg=response&id=5&response=OK", "RETRIEVE");
        assertEquals("3", state("Calls", "2150/1", "stateTo"));
        // INFO prompts for the name, then the value.
        type("msg=response&id=6&response=OK", "INFO", "Cliente", "Maria");
        assertEquals("Maria", state("Informations", "I1/Cliente", "value"));
        // CLEAR is id 7. The server drops both the call and its information.
        type("Chegou resposta do comando de ConnectionClear:OK", "CLEAR");
        assertTrue(server.getTable("Calls").isEmpty());
        assertTrue(server.getTable("Informations").isEmpty());

        // LOGON prompts for the PIN and then the password.
        type("msg=response&id=8&response=OK", "LOGON", "7", "segredo");
        assertEquals("7", state("Agents", "2150", "pin"));
        type("msg=response&id=9&response=OK", "READY");
        type("msg=response&id=10&response=OK", "NOTREADY");
        assertEquals("NOTREADY", state("Agents", "2150", "state"));
        // Typed in lower case and still answered, so the client matches command names without
        // regard to case.
        type("msg=response&id=11&response=OK", "logoff", "7", "segredo");
        assertEquals("LOGGEDOFF", state("Agents", "2150", "state"));

        // FOO is unknown, so the client prints its not-implemented text; EXIT ends main and
        // disconnects. main then gets 5 s to return.
        type("Desconectado do servidor", "FOO", "EXIT");
        main.get(5, TimeUnit.SECONDS);
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("Comando não implementado."));
    }

    @Test
    void withoutServerTheErrorIsLoggedAndACommandTimesOut() throws Exception {
        // The port of a closed server, so the connection is refused.
        int port = server.getPort();
        server.close();
        System.setProperty("cti.url", "//127.0.0.1:" + port);
        // Closed input means main reaches end of input and returns right after the connection
        // error instead of waiting for commands.
        typed.close();
        CTIFlexAPITesteCmd.main(new String[0]);
        assertTrue(log.toString().contains("Erro na conexao com o servidor"));

        CompletableFuture<String> timedOut = new CompletableFuture<String>();
        // A fresh adapter whose stream is never opened. Nothing answers, so the listener is
        // completed by the timeout, within a 10 s bound.
        AgentAdapter api = new AgentAdapter();
        api.getCommandControl().addListener(new CommandListener() {
            public void onCommandResponse(Command command) {
                timedOut.complete("response");
            }

            public void onCommandTimeout(Command command) {
                timedOut.complete("timeout");
            }
        });
        api.execute(api.getCommandAgentReady());
        assertEquals("timeout", timedOut.get(10, TimeUnit.SECONDS));
    }
}
