// A stand-in for the conference server (Global.EZVURL), for tests and runs: a small in-process
// HTTP server on 127.0.0.1 that answers the app's php endpoints under /voting/ from a JSON data
// file (booths, notices, stamp goal, glance settings and days, photos, files, open vote) plus the
// state built up by the requests it receives (stamps, gifts, likes, uploads, votes). Every request
// is recorded so tests can check what the app sent through calls(path).
package conference;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * start parses the data file, the constructor copies it into fields and binds an HTTP server to a
 * free loopback port, and start then begins serving, so url() only makes sense after start. Each
 * request goes through handle, which merges query and body parameters and logs them under the path
 * without the /voting/ prefix. It then serves upload/ files directly or asks answer for a reply.
 * Two locks are used: the calls map guards the request log, and the server object guards all
 * conference data and request-built state, so only one request at a time runs answer.
 */
public final class ConferenceServer {
    private static final String PREFIX = "/voting/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    /**
     * Nulls are serialized so a null value reaches the app as an explicit null rather than a
     * missing key, and HTML escaping is off so characters like < and = stay literal.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer server;
    private final ExecutorService executor;

    // Data from the file; guarded by "this" together with the state below.
    private final JsonArray booths;
    private final JsonArray notices;
    private final int stampGoal;
    private final JsonObject glance;
    private final JsonArray days;
    private final List<Photo> photos = new ArrayList<>();
    /**
     * Keyed by the path after /voting/, e.g. "upload/photo/upload_7.png"; values from the data
     * file are their strings as UTF-8, uploads are decoded image bytes.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Null means no open vote; both the data file and closeVoting can set it so.
     */
    private JsonObject vote;

    // State built by requests.
    private final Map<String, List<Map<String, String>>> calls = new HashMap<>();
    /**
     * A set per user_sid, so stamping the same booth twice counts once.
     */
    private final Map<String, Set<String>> stamps = new HashMap<>();
    private final Map<String, Integer> gifts = new HashMap<>();
    /**
     * Vote sid to deviceid to answer; a later vote from the same device replaces its earlier
     * answer.
     */
    private final Map<String, Map<String, String>> votes = new HashMap<>();
    /**
     * Ends one above the largest numeric sid in the data file, e.g. sids 3 and 12 give 13, so
     * uploads never reuse a seeded numeric sid.
     */
    private int nextPhotoSid = 1;

    /**
     * tab is the day key from the data file, or empty for uploads, which therefore appear only in
     * a device's "-1" list.
     */
    private static final class Photo {
        final String sid, tab, url, deviceid;
        final int initialCnt;
        final Set<String> likes = new HashSet<>();

        Photo(String sid, String tab, String url, int initialCnt, String deviceid) {
            this.sid = sid; this.tab = tab; this.url = url; this.initialCnt = initialCnt; this.deviceid = deviceid;
        }

        /**
         * Seeded count plus distinct liking devices: cnt 5 in the file and two devices give 7, and
         * a device liking twice still counts once.
         */
        int cnt() { return initialCnt + likes.size(); }
    }

    private ConferenceServer(JsonObject data) throws IOException {
        booths = data.getAsJsonArray("booths");
        JsonArray sorted = new JsonArray();
        List<JsonElement> list = new ArrayList<>(data.getAsJsonArray("notices").asList());
        // Highest sid first; every notice needs an integer sid or the constructor throws.
        list.sort((a, b) -> Integer.compare(b.getAsJsonObject().get("sid").getAsInt(), a.getAsJsonObject().get("sid").getAsInt()));
        list.forEach(sorted::add);
        notices = sorted;
        stampGoal = data.get("stamp_goal").getAsInt();
        // Copied so setGlance changes this object, not the parsed data tree.
        glance = data.getAsJsonObject("glance").deepCopy();
        days = data.getAsJsonArray("days");
        for (Map.Entry<String, JsonElement> day : data.getAsJsonObject("photos").entrySet()) {
            for (JsonElement e : day.getValue().getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                String sid = p.get("sid").getAsString();
                photos.add(new Photo(sid, day.getKey(), p.get("url").getAsString(), p.get("cnt").getAsInt(), p.get("deviceid").getAsString()));
                try {
                    nextPhotoSid = Math.max(nextPhotoSid, Integer.parseInt(sid) + 1);
                } catch (NumberFormatException ignored) {
                    // non-numeric sids simply do not influence generated ones
                }
            }
        }
        for (Map.Entry<String, JsonElement> f : data.getAsJsonObject("files").entrySet()) {
            files.put(f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
        JsonElement v = data.get("vote");
        // An absent key and an explicit JSON null both mean no open vote.
        vote = v == null || v.isJsonNull() ? null : v.getAsJsonObject();

        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        // One context on "/" so paths outside /voting/ still reach handle and are logged before
        // their 404.
        server.createContext("/", this::handle);
    }

    public static ConferenceServer start(String dataFile) throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Path.of(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        ConferenceServer s = new ConferenceServer(data);
        s.server.start();
        return s;
    }

    public String url() {
        // Ends with /voting/, so the app appends paths such as "php/token.php".
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public List<Map<String, String>> calls(String path) {
        synchronized (calls) {
            List<Map<String, String>> out = new ArrayList<>();
            // Each map is copied so callers cannot alter the log; an unseen path gives an empty
            // list.
            for (Map<String, String> m : calls.getOrDefault(path, List.of())) out.add(new LinkedHashMap<>(m));
            return out;
        }
    }

    public synchronized void setGlance(String key, Object value) {
        // Any Java value is turned into JSON and replaces the key; the next get_set.php reply
        // shows it.
        glance.add(key, gson.toJsonTree(value));
    }

    public synchronized void closeVoting() {
        // From now on get_voting.php answers the text "null".
        vote = null;
    }

    public void stop() {
        // Stops without waiting for exchanges in progress, then interrupts the worker threads.
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String full = ex.getRequestURI().getPath();
            // /voting/php/log.php becomes php/log.php; other paths keep their full form as log
            // key.
            String path = full.startsWith(PREFIX) ? full.substring(PREFIX.length()) : full;
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            // The body is parsed after the query, so a body parameter overrides a query one of the
            // same name.
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            // A malformed percent escape throws in parseForm before this point, so such a request
            // gets a 400 without being logged.
            synchronized (calls) {
                calls.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
            }
            if (!full.startsWith(PREFIX)) {
                send(ex, 404, TEXT, bytes("not found"));
            } else if (path.startsWith("upload/")) {
                byte[] body;
                synchronized (this) { body = files.get(path); }
                if (body == null) send(ex, 404, TEXT, bytes("not found"));
                else send(ex, 200, contentType(path), body);
            } else {
                Object reply;
                // Only answer runs under the lock; writing the reply happens outside it.
                synchronized (this) { reply = answer(path, params); }
                if (reply == null) send(ex, 404, TEXT, bytes("not found"));
                else if (reply instanceof String) send(ex, 200, TEXT, bytes((String) reply));
                else send(ex, 200, JSON, bytes(gson.toJson((JsonElement) reply)));
            }
        } catch (RuntimeException e) {
            // Runtime failures, such as bad base64 or a missing JSON field, become 400 with the
            // exception text.
            send(ex, 400, TEXT, bytes("bad request: " + e));
        } finally {
            // Runs on every path so each exchange is closed.
            ex.close();
        }
    }

    /** Returns a String (plain text), a JsonElement (JSON) or null (404). Called holding "this". */
    private Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "php/booth/get_list.php":
                return booths;
            case "php/bbs/get_list.php":
                return notices;
            case "php/token.php":
            case "php/log.php":
                return "1";
            case "php/booth/get_event_cnt.php": {
                // A missing user_sid counts as "", so all such requests share one stamp set and
                // gift count.
                String user = p.getOrDefault("user_sid", "");
                JsonObject o = new JsonObject();
                o.addProperty("cnt", stampCount(user));
                o.addProperty("gift", gifts.getOrDefault(user, 0));
                // With stamp_goal 3, three distinct booths give "Y".
                o.addProperty("eventYN", stampCount(user) >= stampGoal ? "Y" : "N");
                return o;
            }
            case "php/booth/set_stamp.php": {
                String user = p.getOrDefault("user_sid", "");
                stamps.computeIfAbsent(user, k -> new HashSet<>()).add(p.getOrDefault("booth", ""));
                // Replies with the count after adding, so repeating a booth returns the same
                // number.
                return String.valueOf(stampCount(user));
            }
            case "php/booth/draw.php": {
                String user = p.getOrDefault("user_sid", "");
                if (stampCount(user) < stampGoal) return "0";
                // Every call at or above the goal adds one more gift; nothing limits repeats.
                gifts.merge(user, 1, Integer::sum);
                return "1";
            }
            case "php/session/get_set.php": {
                // Copies keep per-request additions out of the stored glance and days.
                JsonObject o = glance.deepCopy();
                o.add("day", days.deepCopy());
                int tab = parseInt(p.get("tab"));
                // A missing or non-numeric tab parses to 0 and is replaced by the first day's tab,
                // e.g. 4 for days [{"tab":4}]; with no days it stays 0.
                if (tab == 0 && days.size() > 0) tab = days.get(0).getAsJsonObject().get("tab").getAsInt();
                o.addProperty("tab", tab);
                return o;
            }
            case "php/photo/get_photo.php":
                return photoList(p.getOrDefault("tab", ""), p.getOrDefault("deviceid", ""));
            case "php/photo/set_favor.php": {
                Photo photo = findPhoto(p.getOrDefault("sid", ""));
                // An unknown sid gives null, hence a 404.
                if (photo == null) return null;
                String device = p.getOrDefault("deviceid", "");
                // Only val "1" likes; any other or missing value removes this device's like.
                if ("1".equals(p.get("val"))) photo.likes.add(device);
                else photo.likes.remove(device);
                return String.valueOf(photo.cnt());
            }
            case "php/photo/photo_upload.php": {
                String device = p.getOrDefault("deviceid", "");
                // A '+' sent unencoded arrives as a space after form decoding; put it back.
                String img = p.getOrDefault("img", "").replace(' ', '+');
                // The MIME decoder skips line breaks; other invalid characters throw and end as
                // 400.
                byte[] png = Base64.getMimeDecoder().decode(img);
                String sid = String.valueOf(nextPhotoSid++);
                // The photo's url holds only the name, while the file is stored under
                // upload/photo/.
                String name = "upload_" + sid + ".png";
                files.put("upload/photo/" + name, png);
                photos.add(new Photo(sid, "", name, 0, device));
                // Replies with all photos of the uploading device, the new one included.
                return photoList("-1", device);
            }
            case "php/voting/get_voting.php":
                return vote == null ? "null" : vote;
            case "php/voting/set_voting.php": {
                Map<String, String> bySid = votes.computeIfAbsent(p.getOrDefault("sid", ""), k -> new HashMap<>());
                // "0" for a device's first answer on this sid, "1" when it replaced an earlier
                // one.
                String previous = bySid.put(p.getOrDefault("deviceid", ""), p.getOrDefault("answer", ""));
                return previous == null ? "0" : "1";
            }
            default:
                return null;
        }
    }

    private int stampCount(String user) {
        return stamps.getOrDefault(user, Set.of()).size();
    }

    private Photo findPhoto(String sid) {
        // Linear search; if sids repeat, the first photo in the list wins.
        for (Photo photo : photos) if (photo.sid.equals(sid)) return photo;
        return null;
    }

    private JsonArray photoList(String tab, String device) {
        JsonArray out = new JsonArray();
        for (Photo photo : photos) {
            // Tab "-1" selects the requesting device's photos, an empty tab matches nothing, any
            // other tab matches the day key.
            boolean match = "-1".equals(tab) ? photo.deviceid.equals(device) : !tab.isEmpty() && photo.tab.equals(tab);
            if (!match) continue;
            JsonObject o = new JsonObject();
            o.addProperty("sid", photo.sid);
            o.addProperty("url", photo.url);
            o.addProperty("cnt", photo.cnt());
            o.addProperty("deviceid", photo.deviceid);
            // 1 when the requesting device has liked the photo.
            o.addProperty("myfav", photo.likes.contains(device) ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    // ---- helpers ----

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            // A pair without '=' gives an empty value, so "a&b=2" yields a="" and b="2"; a
            // repeated key keeps the last value.
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // Form decoding turns '+' into a space, which is why photo_upload.php restores it.
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static int parseInt(String s) {
        try {
            // Whitespace is trimmed; null or non-numeric text gives 0.
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".pdf")) return "application/pdf";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        // Chosen only by extension; anything unknown is sent as a generic byte stream.
        return "application/octet-stream";
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body, so an empty reply sends headers only.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
