/*
 * Stand-in for an Xtream-Codes-API IPTV provider (player_api.php, xmltv.php, images, streams) and for
 * the app-store listing page that AppUtils.fetchStoreVersion reads. For tests and local runs only: it
 * binds 127.0.0.1 and computes every answer from stubs/provider-data.json, the request and the clock.
 */
package xtream.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Serves a local imitation of an Xtream-style IPTV provider over the JDK's HttpServer. One handler
 * parses the query, checks the username and password against the account, and routes by path to
 * the player API, the XMLTV guide, generated images, stream downloads or the store page. Every
 * answer is built per request from the JSON data loaded once at construction (with image paths
 * rewritten to this server's URLs) and from the current epoch second. get_short_epg,
 * get_simple_data_table and xmltv.php all take their guide slots from the same routine, so their
 * times and titles agree. Status, password and store version are volatile so tests can change them
 * while the server runs; start comes first and stop ends it.
 */
public class ProviderServer {
    private static final DateTimeFormatter LISTING_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss '+0000'").withZone(ZoneOffset.UTC);
    private static final long DAY = 86400;
    /** Guide window of get_simple_data_table and xmltv.php, in seconds around now. */
    private static final long BEFORE = 6 * 3600, AFTER = 12 * 3600;

    private final HttpServer http;
    private final JsonObject data;
    private final JsonObject account;
    private volatile String storeVersion;
    private volatile String status;
    private volatile String password;

    private record Slot(long index, long start, long stop, JsonArray programme) {}

    private ProviderServer() throws IOException {
        // The server is bound before the data is loaded because absolute builds image URLs from
        // the port chosen here. Port 0 lets the system pick a free port.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Image paths in the data become absolute URLs on this server.
        data = absolute(JsonParser.parseString(Files.readString(Paths.get("stubs", "provider-data.json")))).getAsJsonObject();
        account = data.getAsJsonObject("account");
        storeVersion = data.get("storeVersion").getAsString();
        status = account.get("status").getAsString();
        password = account.get("password").getAsString();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on an ephemeral port of 127.0.0.1. */
    public static ProviderServer start() {
        try {
            return new ProviderServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    /** The provider's host as the app stores it, with a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String storeUrl() {
        return url() + "store/apps/details?id=com.valbelor.xtreamplay";
    }

    public void setStoreVersion(String version) {
        storeVersion = version;
    }

    /** The account status that user_info reports, "Active" in the data. */
    public void setStatus(String status) {
        this.status = status;
    }

    public String username() {
        return account.get("username").getAsString();
    }

    public String password() {
        return password;
    }

    /** The account's password, "secret" in the data. */
    public void setPassword(String password) {
        this.password = password;
    }

    public void stop() {
        http.stop(0);
    }

    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(absolute(entry.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("images/")) {
            return new JsonPrimitive(url() + e.getAsString());
        }
        return e;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        boolean auth = username().equals(q.get("username")) && password().equals(q.get("password"));
        long now = Instant.now().getEpochSecond();
        if (path.equals("/player_api.php")) {
            send(ex, 200, "application/json", auth ? api(q, now) : object("user_info", object("auth", 0)));
        } else if (path.equals("/xmltv.php")) {
            send(ex, auth ? 200 : 401, "application/xml", auth ? xmltv(now) : "");
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", png(path));
        } else if (parts.length == 5 && path.matches("/(live|movie|series)/.*")) {
            // Stream paths carry the account: one MPEG-TS packet, enough for a download to fetch.
            boolean ok = parts[2].equals(username()) && parts[3].equals(password());
            byte[] ts = new byte[188];
            ts[0] = 0x47;
            send(ex, ok ? 200 : 401, "video/mp2t", ok ? ts : "");
        } else if (path.equals("/store/apps/details")) {
            send(ex, 200, "text/html", "<html><body><div class=\"content\" itemprop=\"softwareVersion\"> " + storeVersion + " </div></body></html>");
        } else {
            send(ex, 404, "text/plain", "");
        }
    }

    /** Sends bytes, or the text of any other body. */
    private static void send(HttpExchange ex, int code, String type, Object content) throws IOException {
        byte[] body = content instanceof byte[] ? (byte[]) content : content.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JsonElement api(Map<String, String> q, long now) {
        int category = Integer.parseInt(q.getOrDefault("category_id", "0"));
        switch (q.getOrDefault("action", "")) {
            case "": return accountInfo(now);
            case "get_live_categories": return categories("live");
            case "get_vod_categories": return categories("vod");
            case "get_series_categories": return categories("series");
            case "get_live_streams": return items("live", category, "live", now);
            case "get_vod_streams": return items("vod", category, "movie", now);
            case "get_series": return items("series", category, null, now);
            case "get_vod_info": return vodInfo(Integer.parseInt(q.get("vod_id")), now);
            case "get_series_info": return seriesInfo(Integer.parseInt(q.get("series_id")));
            case "get_short_epg": return listings(Integer.parseInt(q.get("stream_id")), now, now, now + DAY,
                    Integer.parseInt(q.getOrDefault("limit", "4")));
            case "get_simple_data_table": return listings(Integer.parseInt(q.get("stream_id")), now, now - BEFORE, now + AFTER,
                    Integer.MAX_VALUE);
            default: return new JsonArray();
        }
    }

    private JsonObject accountInfo(long now) {
        return object("user_info", object("username", username(), "password", password(), "message", account.get("message"),
                        "auth", 1, "status", status, "exp_date", now + account.get("expires_in_days").getAsLong() * DAY + "",
                        "is_trial", "0", "active_cons", account.get("active_cons").getAsString(),
                        "created_at", now - account.get("created_days_ago").getAsLong() * DAY + "",
                        "max_connections", account.get("max_connections").getAsString()),
                "server_info", object("url", "127.0.0.1", "port", http.getAddress().getPort() + "", "timezone", "UTC", "timestamp_now", now));
    }

    /** A JSON object of key, value pairs; values are elements, numbers or strings. */
    private static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive((String) v));
        }
        return o;
    }

    private JsonArray categories(String section) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonObject(section).getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            out.add(object("category_id", c.get("id").getAsString(), "category_name", c.get("name"), "parent_id", 0));
        }
        return out;
    }

    /** The section's items of one category (0 = all) as the list actions give them. */
    private JsonArray items(String section, int category, String streamType, long now) {
        JsonArray all = data.getAsJsonObject(section).getAsJsonArray("items");
        JsonArray out = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            JsonObject item = all.get(i).getAsJsonObject().deepCopy();
            if (category != 0 && category != item.get("category_id").getAsInt()) continue;
            item.addProperty("num", i + 1);
            if (streamType != null) item.addProperty("stream_type", streamType);
            if (item.has("added_days")) item.addProperty("added", now - now % DAY - item.remove("added_days").getAsLong() * DAY + "");
            item.remove("info");
            item.remove("seasons");
            if (section.equals("series")) item.remove("container_extension");
            out.add(item);
        }
        return out;
    }

    /** The list item with that id, or the data's own item when raw. */
    private JsonObject find(String section, String idKey, int id, long now, boolean raw) {
        for (JsonElement e : raw ? data.getAsJsonObject(section).getAsJsonArray("items") : items(section, 0, null, now)) {
            if (e.getAsJsonObject().get(idKey).getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject vodInfo(int vodId, long now) {
        JsonObject movie = find("vod", "stream_id", vodId, now, false);
        if (movie == null) return new JsonObject();
        JsonObject info = find("vod", "stream_id", vodId, now, true).getAsJsonObject("info").deepCopy();
        info.add("movie_image", movie.get("stream_icon"));
        info.add("rating", movie.get("rating"));
        return object("info", info, "movie_data", object("stream_id", movie.get("stream_id"), "name", movie.get("name"),
                "added", movie.get("added"), "category_id", movie.get("category_id"), "container_extension", movie.get("container_extension")));
    }

    /** Seasons hold the data's episode counts; episode ids are seriesId * 1000 + season * 100 + episode. */
    private JsonObject seriesInfo(int seriesId) {
        JsonObject series = find("series", "series_id", seriesId, 0, true);
        if (series == null) return new JsonObject();
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        int minutes = series.get("episode_run_time").getAsInt();
        for (Map.Entry<String, JsonElement> season : series.getAsJsonObject("seasons").entrySet()) {
            int s = Integer.parseInt(season.getKey());
            seasons.add(object("season_number", s, "name", "Season " + s, "episode_count", season.getValue(), "cover", series.get("cover")));
            JsonArray list = new JsonArray();
            for (int n = 1; n <= season.getValue().getAsInt(); n++) {
                JsonObject info = object("movie_image", series.get("cover"), "duration", String.format("%02d:%02d:00", minutes / 60, minutes % 60),
                        "releasedate", LocalDate.parse(series.get("releaseDate").getAsString()).plusWeeks((s - 1) * 52L + n - 1).toString());
                list.add(object("id", seriesId * 1000 + s * 100 + n + "", "episode_num", n,
                        "title", String.format("%s - S%02dE%02d", series.get("name").getAsString(), s, n),
                        "container_extension", series.get("container_extension"), "info", info, "season", s));
            }
            episodes.add(season.getKey(), list);
        }
        JsonObject info = series.deepCopy();
        for (String key : new String[]{"series_id", "seasons", "container_extension"}) info.remove(key);
        return object("seasons", seasons, "info", info, "episodes", episodes);
    }

    /**
     * The guide slots of an epg channel id that end after from and start before to: its programmes
     * ({title, description, minutes}) laid end to end, repeatedly, from the start of the previous UTC day.
     */
    private List<Slot> slots(String epgId, long now, long from, long to) {
        List<Slot> out = new ArrayList<>();
        JsonArray programmes = data.getAsJsonObject("guide").getAsJsonArray(epgId);
        // A real provider's guide follows its own schedule, but here each channel's programmes
        // repeat end to end from the previous UTC midnight. With now at 10:00 UTC, the first slot
        // starts 34 hours earlier, so the six-hour window before now always falls inside the
        // generated run.
        long start = now - now % DAY - DAY;
        for (int i = 0; programmes != null && start < to; i++) {
            JsonArray p = programmes.get(i % programmes.size()).getAsJsonArray();
            long stop = start + p.get(2).getAsLong() * 60;
            if (stop > from) out.add(new Slot(i, start, stop, p));
            start = stop;
        }
        return out;
    }

    /** At most limit listings of the channel from from to to; ids are streamId * 100000 + slot. */
    private JsonObject listings(int streamId, long now, long from, long to, int limit) {
        JsonArray list = new JsonArray();
        JsonObject channel = find("live", "stream_id", streamId, now, true);
        String epgId = channel == null ? "" : channel.get("epg_channel_id").getAsString();
        for (Slot s : slots(epgId, now, from, to)) {
            if (list.size() == limit) break;
            list.add(object("id", streamId * 100000L + s.index + "", "epg_id", streamId + "", "title", base64(s.programme.get(0)),
                    "lang", "en", "start", LISTING_TIME.format(Instant.ofEpochSecond(s.start)),
                    "end", LISTING_TIME.format(Instant.ofEpochSecond(s.stop)), "description", base64(s.programme.get(1)),
                    "channel_id", epgId, "start_timestamp", s.start + "", "stop_timestamp", s.stop + "",
                    "now_playing", s.start <= now && now < s.stop ? 1 : 0, "has_archive", 0));
        }
        return object("epg_listings", list);
    }

    private static String base64(JsonElement text) {
        return Base64.getEncoder().encodeToString(text.getAsString().getBytes(StandardCharsets.UTF_8));
    }

    private String xmltv(long now) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"xtream.stub.ProviderServer\">\n");
        JsonArray channels = data.getAsJsonObject("live").getAsJsonArray("items");
        for (JsonElement e : channels) {
            JsonObject c = e.getAsJsonObject();
            xml.append(String.format("<channel id=\"%s\"><display-name>%s</display-name><icon src=\"%s\"/></channel>\n",
                    escape(c.get("epg_channel_id")), escape(c.get("name")), escape(c.get("stream_icon"))));
        }
        for (JsonElement e : channels) {
            JsonElement epgId = e.getAsJsonObject().get("epg_channel_id");
            for (Slot s : slots(epgId.getAsString(), now, now - BEFORE, now + AFTER)) {
                xml.append(String.format("<programme start=\"%s\" stop=\"%s\" channel=\"%s\"><title lang=\"en\">%s</title>"
                        + "<desc lang=\"en\">%s</desc></programme>\n", XMLTV_TIME.format(Instant.ofEpochSecond(s.start)),
                        XMLTV_TIME.format(Instant.ofEpochSecond(s.stop)), escape(epgId), escape(s.programme.get(0)), escape(s.programme.get(1))));
            }
        }
        return xml.append("</tv>\n").toString();
    }

    private static String escape(JsonElement text) {
        return text.getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small solid PNG whose colour comes from the image's name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        // A real provider serves actual artwork, but here each image is one flat colour taken from
        // the low 24 bits of the path's hash. The same path therefore always gives the same
        // colour.
        Arrays.fill(pixels, name.hashCode() & 0xFFFFFF);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
