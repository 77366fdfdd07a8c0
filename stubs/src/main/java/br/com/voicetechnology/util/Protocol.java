package br.com.voicetechnology.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the CTI client library's message class (the real library can't be had): one
 * message, as ordered name/value fields. It travels as one line, "name=value&name=value", with
 * names and values URL-encoded so that any text survives.
 */
public class Protocol {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public Protocol set(String name, Object value) {
        fields.put(name, value == null ? "" : value.toString());
        return this;
    }

    public String get(String name) {
        return fields.get(name);
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public static Protocol parse(String line) {
        Protocol protocol = new Protocol();
        for (String field : line.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0)
                protocol.set(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return protocol;
    }

    public String toString() {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (line.length() > 0)
                line.append('&');
            line.append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        return line.toString();
    }
}
