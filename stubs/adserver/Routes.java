/*
 * Part of the stand-in for the SDK's ad server (see AdServer): the answer to each request the SDK sends.
 */
package adserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class Routes {

    /** The data file the promotions are built from. */
    static final String DATA_FILE = "stubs/adserver/promotions.json";

    private Routes() {
    }

    static void install(AdServer server) {
        // POST /session {sessionId, cacheHash?, ...}: the server's date-time, and a cache flush when the hash the
        // device holds is not the hash of the promotions it would now be served.
        server.route("/session", (s, request) -> {
            JSONObject body = new JSONObject(request.body);
            if (!body.has("sessionId"))
                return AdServer.Answer.json(400, "{\"error\":\"no sessionId\"}");
            String hash = dataHash();
            String held = body.optString("cacheHash", null);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONObject answer = new JSONObject();
            answer.put("serverDateTime", format.format(new Date()));
            answer.put("cacheHash", hash);
            answer.put("cacheFlush", held != null && !held.equals(hash));
            return AdServer.Answer.json(200, answer.toString());
        });
        PushRoutes.install(server);
        PromotionRoutes.install(server);
        ViewsRoutes.install(server);
        AnalyticsRoutes.install(server);
    }

    static String data() throws Exception {
        return new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
    }

    static String dataHash() throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data().getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
