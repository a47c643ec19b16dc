/*
 * Stand-in for the app's content backend (a server that can't be had here). A small HTTP server on
 * loopback that answers the app's POSTs of a JSON object with a "method", computing every answer
 * from the posts and prayer categories of a JSON data file: the post of a date, keyword search over
 * titles, filters by year / month / day, pages, the posts of a category. Every answer is
 * {"result": "OK" | "ERROR", "message": ..., "data": {...}}. The app's URL stays as it is: point
 * the http.proxyHost / http.proxyPort system properties at this server (see useAsProxy).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles each request by waiting delayMillis, parsing the body as JSON and passing it to answer,
 * whose switch on "method" first picks posts by post_type and then filters them by date, title,
 * edition number or category. A request whose body is not JSON, or that lacks a key read with
 * getString, gets the ERROR envelope; so do an unknown method and an unknown category id, and each
 * of these still comes with HTTP status 200. Title search is a case-insensitive substring match on
 * the trimmed keyword, so a blank keyword matches every post of the type. useAsProxy calls start
 * itself, and stop clears the two proxy properties before it stops the server.
 */
public class BackendServer {
    static final String[] POST_FIELDS = {"post_id", "post_title", "post_thumb", "post_desc", "post_video", "post_audio", "post_type", "post_language", "post_date", "post_edition_number", "post_status", "post_created_at", "post_updated_at"};
    static final String[] CATEGORY_FIELDS = {"category_id", "category_title", "category_desc", "category_image", "post_type", "category_created_at", "category_updated_at"};

    private final List<JSONObject> posts = new ArrayList<>();
    private final List<JSONObject> categories = new ArrayList<>();
    private HttpServer server;
    /** How long each answer takes, as over a real network. */
    public int delayMillis;

    /** data: {"posts": [...], "categories": [...]}; fields a record leaves out are served as "". */
    public BackendServer(JSONObject data) throws JSONException {
        JSONArray postArray = data.optJSONArray("posts");
        for (int i = 0; postArray != null && i < postArray.length(); i++) {
            posts.add(complete(postArray.getJSONObject(i), POST_FIELDS));
        }
        JSONArray categoryArray = data.optJSONArray("categories");
        for (int i = 0; categoryArray != null && i < categoryArray.length(); i++) {
            categories.add(complete(categoryArray.getJSONObject(i), CATEGORY_FIELDS));
        }
    }

    public static JSONObject read(Path file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static JSONObject complete(JSONObject record, String[] fields) throws JSONException {
        for (String field : fields) {
            if (!record.has(field)) record.put(field, "");
        }
        return record;
    }

    /** Starts on a free loopback port and returns it. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Starts the server and routes the JVM's plain HTTP through it, so api.example reaches it. */
    public void useAsProxy() throws IOException {
        int port = start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Thread.sleep(delayMillis);
            answer = answer(new JSONObject(body(exchange.getRequestBody()))).toString();
        } catch (JSONException | InterruptedException e) {
            answer = "{\"result\":\"ERROR\",\"message\":" + JSONObject.quote("Bad request: " + e.getMessage()) + ",\"data\":{}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String body(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    JSONObject answer(JSONObject request) throws JSONException {
        String method = request.optString("method");
        JSONObject data = new JSONObject();
        switch (method) {
            case "get_missal":
            case "get_book":
                putFirst(data, ofType(method.equals("get_missal") ? "missal" : "book"), "post_date", request.getString("post_date"));
                break;
            case "search_book":
            case "search_event":
                data.put("post_list", new JSONArray(titled(ofType(method.equals("search_book") ? "book" : "event"), request.getString("keyword"))));
                break;
            case "get_event_list_from_date":
                data.put("post_list", page(onDate(ofType("event"), request), request));
                break;
            case "get_faith_list":
                data.put("post_list", page(ofType("faith"), request));
                break;
            case "get_faith_from_edition_number":
                if (!putFirst(data, ofType("faith"), "post_edition_number", request.getString("edition_number").trim())) {
                    data.put("post_list", new JSONArray());
                }
                break;
            case "get_prayer_category_list":
                data.put("category_list", new JSONArray(categories));
                break;
            case "get_prayer_category_info":
                JSONObject category = find(categories, "category_id", request.getString("category_id"));
                if (category == null) return error("No category " + request.getString("category_id"));
                JSONObject info = new JSONObject(category.toString());
                info.put("post_list", new JSONArray(find(ofType("prayer"), "category_id", category.getString("category_id"), Integer.MAX_VALUE)));
                data.put("category_info", info);
                break;
            case "get_temple_list":
                data.put("post_list", new JSONArray(ofType("temple")));
                break;
            default:
                return error("Unknown method: " + method);
        }
        return new JSONObject().put("result", "OK").put("message", "Success").put("data", data);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("result", "ERROR").put("message", message).put("data", new JSONObject());
    }

    private List<JSONObject> ofType(String type) {
        return find(posts, "post_type", type, Integer.MAX_VALUE);
    }

    private static List<JSONObject> find(List<JSONObject> records, String field, String value, int limit) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : records) {
            if (found.size() < limit && value.equals(record.optString(field))) found.add(record);
        }
        return found;
    }

    private static JSONObject find(List<JSONObject> records, String field, String value) {
        List<JSONObject> found = find(records, field, value, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Puts the first record whose field equals value as data.post_info; false when there is none. */
    private static boolean putFirst(JSONObject data, List<JSONObject> records, String field, String value) throws JSONException {
        JSONObject record = find(records, field, value);
        if (record != null) data.put("post_info", record);
        return record != null;
    }

    private static List<JSONObject> titled(List<JSONObject> records, String keyword) {
        String needle = keyword.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : records) {
            if (record.optString("post_title").toLowerCase(Locale.ROOT).contains(needle)) found.add(record);
        }
        return found;
    }

    /** Keeps the posts whose yyyy-MM-dd date matches post_year, post_month and post_day; "" matches any. */
    private static List<JSONObject> onDate(List<JSONObject> records, JSONObject request) {
        String[] keys = {"post_year", "post_month", "post_day"};
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : records) {
            String[] parts = record.optString("post_date").split("-");
            boolean match = parts.length == 3;
            for (int i = 0; match && i < keys.length; i++) {
                String wanted = request.optString(keys[i]).trim();
                match = wanted.isEmpty() || Integer.parseInt(wanted) == Integer.parseInt(parts[i]);
            }
            if (match) found.add(record);
        }
        return found;
    }

    /** Page page_num (from 1) of cnt_per_page records. */
    private static JSONArray page(List<JSONObject> records, JSONObject request) throws JSONException {
        int size = Integer.parseInt(request.getString("cnt_per_page"));
        int from = (Integer.parseInt(request.getString("page_num")) - 1) * size;
        return new JSONArray(records.subList(Math.min(from, records.size()), Math.min(from + size, records.size())));
    }
}
