/*
 * MyHSServer: a stand-in for the MyHS account service (a sign-in service outside this project), for
 * tries. It answers GET /getsystems?user=..&pass=.. over HTTPS with the systems list of the same data
 * file as HSServer: {"systems": [...]} from its "systems" array when user and password match its
 * "user" and "password", else {"systems": []}. Each system has license, friendly_name, hswanip,
 * detected_wan_ip, hslocalip and tunnelip; a system whose hswanip equals detected_wan_ip is reached
 * at hslocalip (here 127.0.0.1, where HSServer listens), any other through tunnelip.
 *
 * The app asks a fixed host name: point it at this machine in the machine's host settings
 * (/etc/hosts), and give the app's JVM a trust store holding this server's certificate. A key store:
 *   keytool -genkeypair -keyalg RSA -alias myhs -dname CN=systems.example -ext SAN=dns:systems.example
 *           -keystore myhs.jks -storepass changeit -keypass changeit
 * Start:  java -cp gson-2.11.0.jar stubs/server/hsserver/MyHSServer.java 443 stubs/server/data.json myhs.jks changeit
 */
package hsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

public class MyHSServer {

    public static void main(String[] args) throws Exception {
        JsonObject data;
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        char[] pass = args[3].toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(args[2])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/getsystems", exchange -> {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            JsonObject reply = new JsonObject();
            boolean ok = data.get("user").getAsString().equals(q.get("user"))
                    && data.get("password").getAsString().equals(q.get("pass"));
            reply.add("systems", ok && data.has("systems") ? data.getAsJsonArray("systems") : new JsonArray());
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            System.out.println("getsystems for " + q.get("user") + ": " + (ok ? "ok" : "refused"));
        });
        server.start();
        System.out.println("MyHSServer listening on https://127.0.0.1:" + args[0] + "/getsystems");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
