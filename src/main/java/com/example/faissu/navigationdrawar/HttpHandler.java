package com.example.faissu.navigationdrawar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a YouTube Data API url. The system property youtube.api, when set, replaces the API's
 * address https://www.googleapis.com in the url.
 */
public class HttpHandler {

    static final String API = "https://www.googleapis.com";

    /**
     * Returns the response body as JSON, or an empty object when the request fails, so that the
     * callers' JSONException path leaves the list as it is.
     */
    public JSONObject getJsonFromYoutube(String url) {
        String api = System.getProperty("youtube.api");
        if (api != null && url.startsWith(API)) {
            url = api + url.substring(API.length());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
