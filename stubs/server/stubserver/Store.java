// Part of the replacement server (see StubServer): its state, kept in memory and seeded from
// data.json; each change that the app follows is also sent on the socket.
package stubserver;

import com.corundumstudio.socketio.SocketIOServer;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("unchecked")
class Store {
    static final String PROJECT = "dalrivel";
    static final String IMAGE_URL = "https://api4.foodapp.example/images/";

    private final String m_seedFile;
    SocketIOServer socket;
    Map<String, Object> seed;
    List<Map<String, Object>> users, businesses, drivers, orders, messages, addresses, cards, charges;
    Map<String, Integer> tokens;
    Map<String, byte[]> images;
    int nextId;

    Store(String seedFile) throws Exception {
        m_seedFile = seedFile;
        reset();
    }

    /** Back to the seed data, as after a fresh start. */
    synchronized void reset() throws Exception {
        seed = StubServer.JSON.readValue(new File(m_seedFile), Map.class);
        users = (List<Map<String, Object>>) seed.get("users");
        businesses = (List<Map<String, Object>>) seed.get("businesses");
        drivers = (List<Map<String, Object>>) seed.get("drivers");
        orders = new ArrayList<>();
        messages = new ArrayList<>();
        addresses = new ArrayList<>();
        cards = new ArrayList<>();
        charges = new ArrayList<>();
        tokens = new HashMap<>();
        images = new HashMap<>();
        nextId = 1000;
    }

    int newId() {
        return ++nextId;
    }

    static Map<String, Object> find(List<Map<String, Object>> items, String key, Object value) {
        for (Map<String, Object> item : items) {
            if (String.valueOf(item.get(key)).equals(String.valueOf(value))) return item;
        }
        return null;
    }

    static List<Map<String, Object>> filter(List<Map<String, Object>> items, String key, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (String.valueOf(item.get(key)).equals(String.valueOf(value))) found.add(item);
        }
        return found;
    }

    /** The user as the app sees it: no password, with a new session token when one is asked for. */
    Map<String, Object> publicUser(Map<String, Object> user, boolean withSession) {
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.remove("password");
        if (withSession) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, (Integer) user.get("id"));
            copy.put("session", Map.of("access_token", token, "token_type", "Bearer"));
        }
        return copy;
    }

    /** A data URI becomes an image of this server's, whose URL is returned. */
    String storeImage(String dataUri) {
        String name = newId() + ".jpg";
        images.put(name, Base64.getMimeDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1)));
        return IMAGE_URL + name;
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    void emit(String room, String event, Object data) {
        if (socket != null) socket.getRoomOperations(PROJECT + "/" + room).sendEvent(event, data);
    }
}
