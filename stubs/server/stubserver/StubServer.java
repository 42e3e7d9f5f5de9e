/*
 * Stand-in for the app's backend: a small HTTP server (JDK HttpServer and Gson) that answers the
 * endpoints of the app's Retrofit interfaces from the JSON files in stubs/data, and serves the
 * placeholder files of stubs/files. Every "{base}" in the data becomes this server's address.
 * Answers are {"result": 1, "response": ...}, or {"result": 0, "message": "..."} for what it does
 * not hold.
 *
 * Run alone: java stubserver.StubServer [port]   (from the project folder; default port 8080)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    /**
     * The lists of the catalogue answer, in the keys the app reads.
     */
    private static final String[] CATALOGUE_LISTS = {"colors", "banners", "brands", "categories", "products", "product_related", "courses", "venues"};

    private final HttpServer mServer;
    private final File mRoot;
    private final String mBaseUrl;
    private JsonObject mData;
    /**
     * What the server was sent and keeps: devices by unique identifier.
     */
    private final Map<String, JsonObject> mDevices = new ConcurrentHashMap<>();
    /**
     * The application ratings it accepted, in the order sent.
     */
    private final List<JsonObject> mRatings = new CopyOnWriteArrayList<>();
    /**
     * Answers a test put in place of a path's own: status and body.
     */
    private final Map<String, Object[]> mOverrides = new ConcurrentHashMap<>();

    public StubServer(int port, File root) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        mData = loadData(root, mBaseUrl);
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs"));
        server.start();
        System.out.println("Stub server on " + server.getBaseUrl());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public JsonObject getDevice(String uniqueIdentifier) {
        return mDevices.get(uniqueIdentifier);
    }

    public List<JsonObject> getRatings() {
        return mRatings;
    }

    /**
     * Answers the path with this status and body instead of its own, until cleared with null.
     */
    public void override(String path, int status, String body) {
        if (body == null)
            mOverrides.remove(path);
        else
            mOverrides.put(path, new Object[]{status, body});
    }

    /**
     * Every top-level array of every data/*.json file under root, those of the same key joined;
     * other values are taken as they are. Each "{base}" becomes baseUrl.
     */
    static JsonObject loadData(File root, String baseUrl) throws IOException {
        JsonObject data = new JsonObject();
        File[] files = new File(root, "data").listFiles((dir, name) -> name.endsWith(".json"));
        java.util.Arrays.sort(files);
        for (File file : files) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", baseUrl);
            for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonArray() && data.has(entry.getKey()))
                    data.getAsJsonArray(entry.getKey()).addAll(entry.getValue().getAsJsonArray());
                else
                    data.add(entry.getKey(), entry.getValue());
            }
        }
        return data;
    }

    private JsonArray list(String key) {
        return mData.has(key) ? mData.getAsJsonArray(key) : new JsonArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod()))
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        try {
            Object[] override = mOverrides.get(path);
            if (override != null) {
                send(exchange, (Integer) override[0], "application/json", ((String) override[1]).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                File file = new File(new File(mRoot, "files"), path.substring("/files/".length()));
                if (file.isFile())
                    send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
                else
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                JsonElement answer = answer(path, params);
                send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The answer of each endpoint, computed from the data and the arguments.
     */
    private JsonElement answer(String path, Map<String, String> params) {
        String[] parts = path.substring(1).split("/");
        switch (parts[0]) {
            case "database":
                return ok(mData.get("version"));
            case "application": {
                JsonObject catalogue = new JsonObject();
                for (String key : CATALOGUE_LISTS)
                    catalogue.add(key, list(key));
                return ok(catalogue);
            }
            case "medias":
                if (parts.length == 3 && parts[2].equals("children"))
                    return ok(filter(medias(), "parent_media_id", parts[1]));
                // the medias of a tag are the children of the media of that tag, as the app's database gives them
                JsonArray tagged = filter(medias(), "tag", params.get("tag"));
                if (tagged.size() == 0)
                    return error("No media tagged " + params.get("tag"));
                return ok(filter(medias(), "parent_media_id", tagged.get(0).getAsJsonObject().get("media_id").getAsString()));
            case "data_lists":
                if (parts.length == 2) {
                    JsonArray found = filter(list("data_lists"), "list_id", parts[1]);
                    return found.size() == 1 ? ok(found.get(0)) : error("Data list not found");
                }
                return ok(filter(list("data_lists"), "key", params.get("tag")));
            case "news": {
                JsonArray news = list("news");
                int start = Integer.parseInt(params.get("start_index"));
                int end = Math.min(news.size(), start + Integer.parseInt(params.get("page_size")));
                JsonArray items = new JsonArray();
                for (int i = start; i < end; i++)
                    items.add(news.get(i));
                JsonObject page = new JsonObject();
                page.addProperty("total", news.size());
                page.add("items", items);
                return ok(page);
            }
            case "oembed": {
                // a video address's title and thumbnail, not wrapped, as the video data service gives them
                JsonArray found = filter(list("oembed"), "url", params.get("url"));
                if (found.size() == 0)
                    return error("Unknown video " + params.get("url"));
                // Only title and thumbnail_url are returned, and an unknown address gets status
                // 200 with a result-0 body. YouTube's oEmbed service returns more fields, such as
                // html and author_name, and answers an unknown video with an HTTP error status.
                JsonObject video = new JsonObject();
                video.add("title", found.get(0).getAsJsonObject().get("title"));
                video.add("thumbnail_url", found.get(0).getAsJsonObject().get("thumbnail_url"));
                return video;
            }
            case "devices":
                return registerDevice(parts.length == 2 ? parts[1] : null, params);
            case "stories": {
                JsonArray stories = filter(list("stories"), "tag", params.get("tag"));
                return stories.size() > 0 ? ok(stories) : error("No story tagged " + params.get("tag"));
            }
            case "states":
                if (parts.length == 3 && parts[2].equals("cities")) {
                    if (filter(list("states"), "state_id", parts[1]).size() == 0)
                        return error("Unknown state " + parts[1]);
                    return ok(filter(list("cities"), "state_id", parts[1]));
                }
                return ok(list("states"));
            case "application_ratings":
                return rateApplication(params);
            default:
                return error("Unknown endpoint " + path);
        }
    }

    private JsonArray medias() {
        JsonArray medias = new JsonArray();
        for (String key : new String[]{"colors", "banners", "categories", "medias"})
            medias.addAll(list(key));
        return medias;
    }

    private JsonElement registerDevice(String action, Map<String, String> params) {
        String uniqueIdentifier = params.get("unique_identifier");
        if (uniqueIdentifier == null || uniqueIdentifier.isEmpty())
            return error("A unique identifier is required");
        if ("push_token".equals(action)) {
            JsonObject device = mDevices.get(uniqueIdentifier);
            if (device == null)
                return error("Device not registered");
            device.addProperty("push_token", params.get("push_token"));
            return ok(device);
        }
        JsonObject device = mDevices.computeIfAbsent(uniqueIdentifier, key -> {
            JsonObject created = new JsonObject();
            created.addProperty("device_id", mDevices.size() + 1);
            return created;
        });
        for (String key : new String[]{"unique_identifier", "name", "model", "system_name"})
            device.addProperty(key, params.get(key));
        device.addProperty("type", Integer.parseInt(params.get("type")));
        device.addProperty("system_version", Integer.parseInt(params.get("system_version")));
        return ok(device);
    }

    private JsonElement rateApplication(Map<String, String> params) {
        float rating;
        try {
            rating = Float.parseFloat(params.get("rating"));
        } catch (NullPointerException | NumberFormatException e) {
            rating = Float.NaN;
        }
        if (!(rating >= 0 && rating <= 5))
            return error("A rating from 0 to 5 is required");
        JsonObject applicationRating = new JsonObject();
        applicationRating.addProperty("application_rating_id", mRatings.size() + 1);
        applicationRating.addProperty("application_user_id", Long.parseLong(params.get("application_user_id")));
        for (String key : new String[]{"application_version", "system_name", "system_version", "comment"})
            applicationRating.addProperty(key, params.get(key));
        applicationRating.addProperty("rating", rating);
        applicationRating.addProperty("active", 1);
        mRatings.add(applicationRating);
        return ok(applicationRating);
    }

    private static JsonArray filter(JsonArray items, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equals(value))
                found.add(item);
        }
        return found;
    }

    private static JsonObject ok(JsonElement response) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.add("response", response);
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.addProperty("message", message);
        return answer;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty())
            return params;
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
