/*
 * Part of the stand-in for the SDK's ad server (see AdServer): the push routes. The server keeps the push tokens
 * apps register; the images push messages point at are PromotionRoutes' placeholder /images/.
 */
package adserver;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class PushRoutes {

    /** The push tokens registered with the server, per server. */
    private static final Map<AdServer, Set<String>> TOKENS = Collections.synchronizedMap(new WeakHashMap<>());

    private PushRoutes() {
    }

    static void install(AdServer server) {
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        TOKENS.put(server, tokens);
        // POST /register_push {"token": ...}: keeps the token; 204.
        server.route("/register_push", (s, request) -> {
            String token = new JSONObject(request.body).optString("token", "");
            if (token.isEmpty())
                return AdServer.Answer.json(400, "{\"error\":\"no token\"}");
            tokens.add(token);
            return AdServer.Answer.empty(204);
        });
    }

    /** The push tokens registered with this server. */
    public static Set<String> tokens(AdServer server) {
        return TOKENS.get(server);
    }
}
