/*
 * Part of the stand-in for the SDK's ad server (see AdServer): the analytics upload the SDK sends after a pause.
 */
package adserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsRoutes {

    /** The session batches of the uploads accepted since the server started, oldest first. */
    public static final List<JSONObject> batches = new CopyOnWriteArrayList<>();

    private AnalyticsRoutes() {
    }

    static void install(AdServer server) {
        batches.clear();
        // POST /package {apiKey, appId, platform, sdkVersion, batches: [{sessionId, startTime, endTime, events}]}:
        // 204 and the batches kept; 400 without an api key or batches.
        server.route("/package", (s, request) -> {
            JSONObject body = new JSONObject(request.body);
            JSONArray list = body.optJSONArray("batches");
            if (list == null || body.optString("apiKey").isEmpty())
                return AdServer.Answer.json(400, "{\"error\":\"no apiKey or batches\"}");
            for (int i = 0; i < list.length(); i++)
                batches.add(list.getJSONObject(i));
            return AdServer.Answer.empty(204);
        });
    }
}
