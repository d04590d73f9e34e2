/*
 * Part of the stand-in for the SDK's ad server (see AdServer): the push routes. The server keeps the push tokens
 * apps register, and serves the placeholder images push messages point at.
 */
package adserver;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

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
        // GET /push/images/WxH.png: a placeholder PNG of that size (one solid orange block).
        server.route("/push/images/", (s, request) -> {
            String[] size = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".png", "").split("x");
            BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xFF8800));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new AdServer.Answer(200, "image/png", png.toByteArray());
        });
    }

    /** The push tokens registered with this server. */
    public static Set<String> tokens(AdServer server) {
        return TOKENS.get(server);
    }
}
