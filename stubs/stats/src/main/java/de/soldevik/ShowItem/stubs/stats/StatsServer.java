// Stand-in for the plug-in maker's stats and update server (stats.example): takes MoepMetrics' entries and answers
// with an update notice when a plug-in runs another version than the newest one it knows.
package de.soldevik.ShowItem.stubs.stats;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1:443, as the code's URL has no port. Its certificate comes from the default key store
 * (-Djavax.net.ssl.keyStore=stubs/stats/stats.p12 -Djavax.net.ssl.keyStorePassword=changeit): self-signed for
 * stats.example, made once with
 * keytool -genkeypair -alias stats -keyalg RSA -keysize 2048 -validity 36500 -dname CN=stats.example
 * -ext SAN=dns:stats.example -keystore stubs/stats/stats.p12 -storetype PKCS12 -storepass changeit
 */
public final class StatsServer {
    private StatsServer() {
    }

    /** Command line: the newest version of each plug-in it knows, such as ShowItem=1.1. */
    public static void main(String[] args) throws IOException, GeneralSecurityException {
        Map<String, String> newest = new HashMap<>();
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            newest.put(pair[0], pair[1]);
        }
        start(newest, System.out::println);
    }

    /**
     * Starts the server; HttpsServer.stop ends it.
     *
     * @param newest the newest version by plug-in name, read at each request
     * @param log    takes a line for each entry: the plug-in, its version and the names of the posted fields
     * @return the running server
     */
    public static HttpsServer start(Map<String, String> newest, Consumer<String> log) throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/addentry", exchange -> {
            String plugin = fields(exchange.getRequestURI().getRawQuery()).getOrDefault("plugin", "");
            // User-Agent: <name>/<version> MoepMetrics/<its version> ...
            String agent = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")).split(" ")[0];
            String version = agent.substring(agent.indexOf('/') + 1);
            Map<String, String> posted = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            log.accept(("[Stats] " + plugin + " " + version + " " + String.join(" ", posted.keySet())).trim());
            String latest = newest.get(plugin);
            String answer = latest == null || latest.equals(version)
                    ? plugin + " " + version + ": no newer version known"
                    : "json:{\"message\":\"" + plugin + " " + latest + " is available, this server runs " + version + "\",\"loginnotice\":true}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    // The fields of a query or form body (a=1&b=2), decoded, in order.
    private static Map<String, String> fields(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : (form == null ? "" : form).split("&")) {
            if (!field.isEmpty()) {
                String[] pair = field.split("=", 2);
                fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }
}
