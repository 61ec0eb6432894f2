// Stands in for the online video search API that YoutubeApiClient, PageCountRequest and
// PlaylistItemsRequest call (search by query paged by token, video details, a playlist's size and
// items) and for the watch pages that the video addresses open, answered from catalogue.json.
package servers.stub;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoApiServer extends StubServer {
    public static final VideoApiServer instance = new VideoApiServer();
    /** Ids that /videos leaves out, as the API does for deleted and private videos. */
    public final Set<String> hidden = new CopyOnWriteArraySet<String>();
    private JSONObject catalogue;

    /** Starts the server (once) and gives its base URL. */
    public static String start() throws Exception {
        synchronized (instance) {
            if (instance.catalogue == null) {
                instance.catalogue = data("catalogue.json");
            }
        }
        return instance.startServer();
    }

    /** Points the app's URL formats and default region (the "settings" preferences) at this server. */
    public static void writeSettings(Context context) throws Exception {
        String base = start();
        putSettings(context,
                "search_api_url", base + "/search?part=id&maxResults=20&q=%s&hl=%s&gl=%s&pageToken=%s",
                "page_count_url", base + "/playlists?part=contentDetails&id=%s",
                "playlist_items_url", base + "/playlistItems?maxResults=10&playlistId=%s&pageToken=%s",
                "video_details_url", base + "/videos?part=snippet,contentDetails,statistics&id=%s",
                "watch_url", base + "/watch?v=%s",
                "region_url", base + "/playlist?list=%s",
                "default_region", instance.catalogue.getString("defaultPlaylist"));
    }

    @Override
    protected Object answer(String method, String path, Map<String, String> q, String body) throws Exception {
        if (path.equals("/search")) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            String[] words = String.valueOf(q.get("q")).toLowerCase(Locale.US).trim().split("\\s+");
            JSONArray videos = catalogue.getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                JSONObject v = videos.getJSONObject(i);
                String text = (v.getString("title") + " " + v.getString("channel")).toLowerCase(Locale.US);
                boolean all = true;
                for (String w : words) {
                    all &= text.contains(w);
                }
                if (all) {
                    found.add(v);
                }
            }
            JSONObject page = page(found, q, 20);
            JSONArray items = page.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                items.put(i, new JSONObject().put("id", new JSONObject().put("videoId", items.getJSONObject(i).getString("id"))));
            }
            return page.put("pageInfo", new JSONObject().put("totalResults", found.size()).put("resultsPerPage", 20));
        }
        if (path.equals("/playlists")) {
            JSONArray ids = catalogue.getJSONObject("playlists").optJSONArray(String.valueOf(q.get("id")));
            JSONArray items = new JSONArray();
            if (ids != null) {
                items.put(new JSONObject().put("contentDetails", new JSONObject().put("itemCount", ids.length())));
            }
            return new JSONObject().put("items", items);
        }
        if (path.equals("/playlistItems")) {
            JSONObject page = page(playlist(q.get("playlistId")), q, 10);
            JSONArray items = page.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                items.put(i, new JSONObject().put("contentDetails", new JSONObject().put("videoId", items.getJSONObject(i).getString("id"))));
            }
            return page;
        }
        if (path.equals("/videos")) {
            JSONArray items = new JSONArray();
            for (String id : String.valueOf(q.get("id")).split(",")) {
                JSONObject v = video(id);
                if (v != null && !hidden.contains(id)) {
                    items.put(new JSONObject().put("id", id)
                            .put("snippet", new JSONObject().put("title", v.getString("title")).put("channelTitle", v.getString("channel"))
                                    .put("thumbnails", new JSONObject().put("high", new JSONObject().put("url", base + "/img/" + id + ".png"))))
                            .put("contentDetails", new JSONObject().put("duration", v.getString("duration")))
                            .put("statistics", new JSONObject().put("viewCount", v.getString("views"))));
                }
            }
            return new JSONObject().put("items", items);
        }
        if (path.equals("/watch")) {
            JSONObject v = video(q.get("v"));
            return v == null ? null : "<html><head><title>" + v.getString("title") + "</title></head><body><h1>"
                    + v.getString("title") + "</h1><p>" + v.getString("channel") + "</p></body></html>";
        }
        if (path.equals("/playlist")) {
            StringBuilder html = new StringBuilder("<html><body><ul>");
            for (JSONObject v : playlist(q.get("list"))) {
                html.append("<li><a href=\"").append(base).append("/watch?v=").append(v.getString("id")).append("\">")
                        .append(v.getString("title")).append("</a></li>");
            }
            return html.append("</ul></body></html>").toString();
        }
        if (path.startsWith("/img/")) {
            return png(path);
        }
        return null;
    }

    private JSONObject video(String id) throws Exception {
        JSONArray videos = catalogue.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(id)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    private List<JSONObject> playlist(String id) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray ids = catalogue.getJSONObject("playlists").optJSONArray(String.valueOf(id));
        for (int i = 0; ids != null && i < ids.length(); i++) {
            list.add(video(ids.getString(i)));
        }
        return list;
    }

    /** The page that the token names ("p" + offset, none for the first), with the next page's token. */
    private static JSONObject page(List<JSONObject> all, Map<String, String> q, int defaultSize) throws Exception {
        String token = q.get("pageToken");
        int from = token == null || token.isEmpty() ? 0 : Integer.parseInt(token.substring(1));
        int size = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : defaultSize;
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            items.put(all.get(i));
        }
        JSONObject page = new JSONObject().put("items", items);
        if (from + size < all.size()) {
            page.put("nextPageToken", "p" + (from + size));
        }
        return page;
    }
}
