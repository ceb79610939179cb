// The stand-in for the app's server (ApiConstants.url), which can't be had here: a small HTTP server
// on localhost that decodes each request's "data" field and answers its method_name from
// stubs/data.json, keeping likes, favourites and views in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StubServer {

    /** Related statuses come a page of this size at a time. */
    static final int PAGE_SIZE = 3;
    private final HttpServer http;
    private final JsonArray users;
    private final JsonArray statuses;
    /** Per status id: the users who like it, the users whose favourite it is, the views counted. */
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, Integer> views = new HashMap<>();

    /** Serves on localhost at port (0: a free one), from the data file. */
    public StubServer(int port, File data) throws IOException {
        try (Reader reader = new FileReader(data, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            users = json.getAsJsonArray("users");
            statuses = json.getAsJsonArray("statuses");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply;
            synchronized (this) {
                reply = answer(request(body)).toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The JSON that the form field data carries: Base64 of UTF-8. */
    private static JsonObject request(String form) {
        for (String field : form.split("&")) {
            if (field.startsWith("data=")) {
                String data = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
                return JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    JsonObject answer(JsonObject request) {
        String userId = text(request, "user_id");
        JsonObject user = find(users, "user_id", userId);
        if (user != null && !user.get("active").getAsBoolean()) {
            return message("-2", "This account is blocked");
        }
        String method = text(request, "method_name");
        switch (method) {
            case "user_profile": {
                JsonObject profile = new JsonObject();
                profile.addProperty("success", user == null ? "0" : "1");
                if (user != null) {
                    profile.add("user_code", user.get("user_code"));
                }
                return data(profile);
            }
            case "related_status":
            case "search_status": {
                JsonArray found = new JsonArray();
                for (JsonElement element : statuses) {
                    JsonObject status = element.getAsJsonObject();
                    boolean matches = method.equals("related_status")
                            ? text(status, "cat_id").equals(text(request, "cat_id")) && !text(status, "id").equals(text(request, "post_id"))
                            : text(status, "status_title").toLowerCase().contains(text(request, "search_text").toLowerCase());
                    if (matches && text(status, "status_layout").equals(text(request, "filter_value"))) {
                        found.add(view(status, userId));
                    }
                }
                if (method.equals("search_status")) {
                    return data(found);
                }
                JsonArray page = new JsonArray();
                int first = (request.get("page").getAsInt() - 1) * PAGE_SIZE;
                for (int i = first; i >= 0 && i < found.size() && i < first + PAGE_SIZE; i++) {
                    page.add(found.get(i));
                }
                return data(page);
            }
            case "single_status":
            case "status_like":
            case "status_favourite": {
                String id = text(request, "post_id");
                JsonObject status = find(statuses, "id", id);
                if (status == null) {
                    return message("0", "No such status");
                }
                if (method.equals("single_status")) {
                    views.merge(id, 1, Integer::sum);
                } else if (user == null) {
                    return message("0", "Please sign in first");
                } else {
                    Set<String> users = (method.equals("status_like") ? likes : favourites).computeIfAbsent(id, k -> new HashSet<>());
                    if (!users.remove(userId)) {
                        users.add(userId);
                    }
                }
                return data(view(status, userId));
            }
            default:
                return message("0", "Unknown method " + method);
        }
    }

    /** The status as one user sees it: counts, like and favourite as they are now. */
    private JsonObject view(JsonObject status, String userId) {
        String id = text(status, "id");
        Set<String> liked = likes.getOrDefault(id, new HashSet<>());
        JsonObject view = status.deepCopy();
        view.addProperty("total_likes", String.valueOf(status.get("total_likes").getAsInt() + liked.size()));
        view.addProperty("total_viewer", String.valueOf(status.get("total_viewer").getAsInt() + views.getOrDefault(id, 0)));
        view.addProperty("already_like", String.valueOf(liked.contains(userId)));
        view.addProperty("is_favourite", String.valueOf(favourites.getOrDefault(id, new HashSet<>()).contains(userId)));
        return view;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (text(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private static JsonObject message(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    /** Arguments: the port (8080 when none) and the data file (stubs/data.json when none). */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/data.json"));
        System.out.println("Stand-in server on http://localhost:" + server.port() + "/api");
    }
}
