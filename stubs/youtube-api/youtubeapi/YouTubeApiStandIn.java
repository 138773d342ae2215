// Stand-in for the YouTube Data API (a server that can't be had here): a small HTTP server on
// 127.0.0.1 answering GET /youtube/v3/playlistItems from the playlists in playlists.tsv beside it,
// maxResults at a time, with a nextPageToken while videos remain. The app reaches it through the
// system property youtube.api (see HttpHandler).
package youtubeapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeApiStandIn {

    /** playlistId to its videos, each a {videoId, title} pair, in playlist order. */
    private final Map<String, List<String[]>> playlists = new LinkedHashMap<>();
    private final HttpServer server;
    /** Number of playlistItems requests answered, errors included. */
    public volatile int requests;

    public YouTubeApiStandIn() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                YouTubeApiStandIn.class.getResourceAsStream("/playlists.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    String[] fields = line.split("\t");
                    playlists.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(new String[]{fields[1], fields[2]});
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/youtube/v3/playlistItems", this::answer);
        server.start();
    }

    /** The address that replaces https://www.googleapis.com in the app's urls. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests++;
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status = 200;
        String body;
        try {
            // The part and key parameters are ignored here, while the YouTube Data API requires
            // part on every request.
            List<String[]> videos = playlists.get(query.get("playlistId"));
            String token = query.get("pageToken");
            int start = token == null ? 0 : offset(token);
            if (videos == null) {
                status = 404;
                body = error(status, "playlistNotFound");
            } else if (start < 0 || (token != null && start >= videos.size())) {
                status = 400;
                body = error(status, "invalidPageToken");
            } else {
                // Any maxResults is served here, values above 50 included, unlike the YouTube Data
                // API, which accepts only 0 to 50.
                int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
                int end = Math.min(videos.size(), start + max);
                JSONArray items = new JSONArray();
                for (String[] video : videos.subList(start, end)) {
                    items.put(new JSONObject().put("snippet", new JSONObject()
                            .put("title", video[1])
                            .put("resourceId", new JSONObject().put("videoId", video[0]))));
                }
                JSONObject page = new JSONObject().put("items", items);
                if (end < videos.size()) {
                    page.put("nextPageToken", "page" + end);
                }
                body = page.toString();
            }
        } catch (NumberFormatException | JSONException e) {
            status = 400;
            body = error(status, "badRequest");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A page token is "page" and the index of the page's first video; anything else is unknown. */
    private static int offset(String token) {
        return token.matches("page[1-9][0-9]{0,5}") ? Integer.parseInt(token.substring(4)) : -1;
    }

    private static String error(int code, String reason) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + reason + "\"}}";
    }
}
