package stubs;

import examples.apps.ctiflexapiteste.CTIFlexAPITesteApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Stand-in for the browser that hosts CTIFlexAPITesteApplet (no browser runs applets now): it
 * hands the applet the parameters given as name=value arguments (URL, device), calls init() and
 * start() and shows it in a frame.
 */
public class AppletHost implements AppletStub {

    private final Map<String, String> parameters = new HashMap<String, String>();

    public static void main(String[] args) {
        start(args);
    }

    public static JFrame start(String... args) {
        AppletHost host = new AppletHost();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0)
                host.parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        CTIFlexAPITesteApplet applet = new CTIFlexAPITesteApplet();
        applet.setStub(host);
        applet.init();
        applet.start();
        JFrame frame = new JFrame("Applet host stand-in: CTIFlexAPITesteApplet");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.add(applet);
        frame.setSize(400, 300);
        frame.setVisible(true);
        return frame;
    }

    /**
     * Exact-case lookup; a browser matches applet parameter names case-insensitively.
     */
    public String getParameter(String name) {
        return parameters.get(name);
    }

    public boolean isActive() {
        return true;
    }

    /**
     * These three return null here; a browser gives the page URL, base URL and applet context.
     */
    public URL getDocumentBase() {
        return null;
    }

    public URL getCodeBase() {
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
