// Stands in for the artist-info service that ArtworkLoader calls: GET /artist?artist=NAME gives the
// artist's pictures in five sizes, smallest first, from artists.json (names match in any case);
// the pictures themselves are served under /img/.
package servers.stub;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ArtistInfoServer extends StubServer {
    public static final ArtistInfoServer instance = new ArtistInfoServer();
    /** The data file: "sizes" and "artists" (name to picture name); tests may add artists. */
    public JSONObject data;

    public static String start() throws Exception {
        synchronized (instance) {
            if (instance.data == null) {
                instance.data = data("artists.json");
            }
        }
        return instance.startServer();
    }

    /** Points the setting "artwork_api_url" at this server. */
    public static void writeSettings(Context context) throws Exception {
        putSettings(context, "artwork_api_url", start() + "/artist");
    }

    @Override
    protected Object answer(String method, String path, Map<String, String> q, String body) throws Exception {
        if (path.startsWith("/img/")) {
            return png(path);
        }
        if (!path.equals("/artist") || q.get("artist") == null) {
            return null;
        }
        JSONObject artists = data.getJSONObject("artists");
        for (Iterator<String> it = artists.keys(); it.hasNext(); ) {
            String name = it.next();
            if (name.equalsIgnoreCase(q.get("artist").trim())) {
                JSONArray sizes = data.getJSONArray("sizes");
                JSONArray images = new JSONArray();
                for (int i = 0; i < sizes.length(); i++) {
                    images.put(new JSONObject().put("size", sizes.getString(i))
                            .put("url", base + "/img/" + artists.getString(name) + "-" + sizes.getString(i) + ".png"));
                }
                return new JSONObject().put("name", name).put("images", images);
            }
        }
        return null;
    }
}
