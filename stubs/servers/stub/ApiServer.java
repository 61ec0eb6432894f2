// Stands in for the maker's own API server (AppConfig.getApiUrl(), an ad and attribution back end):
// answers the paths the app calls (stat/afcheck, source/query, stat/online, stat/referrer,
// stat/track, config/query with the version info and remote message) with the answers in api.json.
package servers.stub;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public final class ApiServer extends StubServer {
    public static final ApiServer instance = new ApiServer();
    /** Path (without the leading "/") to its JSON answer; tests may change them. */
    public JSONObject answers;

    public static String start() throws Exception {
        synchronized (instance) {
            if (instance.answers == null) {
                instance.answers = data("api.json");
            }
        }
        return instance.startServer() + "/";
    }

    /** Points the setting "api_url" at this server. */
    public static void writeSettings(Context context) throws Exception {
        putSettings(context, "api_url", start());
    }

    @Override
    protected Object answer(String method, String path, Map<String, String> q, String body) throws Exception {
        return answers.optJSONObject(path.substring(1));
    }
}
