// Replacement for the app's own server, Google's Places autocomplete and the socket server, none
// of which can be had here. One JVM: HTTPS on 127.0.0.1:443 (api4.foodapp.example and
// maps.googleapis.com, mapped there by stubs/server/hosts) and socket.io over TLS on
// 127.0.0.2:443 (socket.foodapp.example). State lives in memory, seeded from data.json.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the socket server and the HTTPS API on one shared Store, and sends every HTTP path to
 * Api.handle.
 */
public class StubServer {
    static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Password for the PKCS12 key store, which both the socket server and the HTTPS server read.
     */
    static final String PASSWORD = "changeit";

    public static void main(String[] args) {
        try {
            // args[0] is the key store path and args[1] is the seed file; a missing argument or a
            // failed start prints the error and exits with status 1.
            start(args[0], args[1]);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void start(String keyStore, String seedFile) throws Exception {
        Store store = new Store(seedFile);

        Configuration config = new Configuration();
        config.setHostname("127.0.0.2");
        config.setPort(443);
        config.setKeyStorePassword(PASSWORD);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(new FileInputStream(keyStore));
        // Address reuse lets the server bind port 443 again right after an earlier run stops.
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer socket = new SocketIOServer(config);
        // A client sends "join" with the full room name; Store.emit adds the project prefix when
        // it sends, so clients must join with that prefix themselves.
        socket.addEventListener("join", String.class, (client, room, ack) -> client.joinRoom(room));
        socket.start();
        // The socket is handed to the Store only after it has started; until then Store.emit sends
        // nothing.
        store.socket = socket;

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and null randomness mean the JDK defaults are used; only the server
        // presents a certificate.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        Api api = new Api(store);
        // A single context at "/" receives every path; any exception from the API becomes a 500
        // carrying Api.failure's text.
        http.createContext("/", exchange -> {
            try {
                api.handle(new Request(exchange));
            } catch (Exception e) {
                e.printStackTrace();
                Request.send(exchange, 500, Api.failure(String.valueOf(e)));
            }
        });
        http.start();
        System.out.println("stub server ready");
    }

    /** One HTTP request: its method, path segments, query, headers and body fields. */
    static class Request {
        final HttpExchange exchange;
        final String method;
        final String[] path;
        final Map<String, String> query;
        final byte[] body;

        Request(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String raw = exchange.getRequestURI().getRawPath();
            // Slashes at either end are stripped before splitting, so "/" gives one empty segment
            // and "/a//b/" gives a, an empty segment, and b. Each segment is decoded after the
            // split, so an encoded slash stays inside its segment.
            path = raw.replaceAll("^/+|/+$", "").split("/");
            for (int i = 0; i < path.length; i++) path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
            query = form(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is read now, so fields() can be called any number of times.
            exchange.getRequestBody().transferTo(out);
            body = out.toByteArray();
        }

        static Map<String, String> form(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            // A null or empty string gives an empty map; a pair without '=' gets an empty value; a
            // repeated key keeps its last value; and URLDecoder turns '+' into a space.
            if (raw == null || raw.isEmpty()) return map;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return map;
        }

        /**
         * An absent header reads as an empty string, so callers need no null check.
         */
        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        /** The body as fields: a JSON object (UTF-8, JSON's own encoding), or a form. */
        @SuppressWarnings("unchecked")
        Map<String, Object> fields() throws Exception {
            // Any Content-Type containing "json", in any case, is parsed as JSON, and a blank body
            // gives an empty map; any other body is parsed as a form.
            if (header("Content-Type").toLowerCase().contains("json")) {
                String text = new String(body, StandardCharsets.UTF_8);
                return text.isBlank() ? new LinkedHashMap<>() : JSON.readValue(text, Map.class);
            }
            return new LinkedHashMap<>(form(new String(body, StandardCharsets.UTF_8)));
        }

        static void send(HttpExchange exchange, int status, Object reply) {
            try {
                // A byte array is sent as-is as a JPEG image; anything else is written as JSON. A
                // failure while sending is only printed, and the exchange is closed in every case.
                byte[] bytes = reply instanceof byte[] ? (byte[]) reply : JSON.writeValueAsBytes(reply);
                exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/jpeg" : "application/json;charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        }
    }

    static List<Object> list(Object value) {
        // A null value becomes a new empty list, so callers can loop without a check; a value that
        // is not a List fails with a ClassCastException.
        return value == null ? new ArrayList<>() : (List<Object>) value;
    }
}
