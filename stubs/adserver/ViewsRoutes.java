/*
 * Part of the stand-in for the SDK's ad server (see AdServer): the requests of the grid, recommended-apps and media
 * promotions and of the dock. Breakpoints come from promotions.json (each {"breakpointSettings","promotion"}); a
 * recommended-apps entry may hold further pages under "pages" ([{"apps":[...]}, ...], page 1 first). Settings'
 * "expiresIn" (ms from now) becomes "expirationTime"; a "url" starting with "/" points back at this server.
 */
package adserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.imageio.ImageIO;

final class ViewsRoutes {

    private ViewsRoutes() {
    }

    static void install(AdServer server) {
        // GET ?breakpoint=NAME[&type=..][&page=N]: page N of a recommended-apps breakpoint (204 past its last page),
        // without a page the breakpoint itself (204 when the data file has none of that name).
        server.route("/load_promotion", (s, request) -> {
            String name = param(request.query, "breakpoint"), page = param(request.query, "page");
            JSONObject data = new JSONObject(Routes.data());
            if (!data.has(name))
                return AdServer.Answer.empty(204);
            JSONObject entry = breakpoint(s, data.getJSONObject(name));
            if (page != null) {
                int n = Integer.parseInt(page);
                JSONArray pages = entry.optJSONArray("pages");
                if (n < 1 || pages == null || n > pages.length())
                    return AdServer.Answer.empty(204);
                JSONObject promotion = entry.getJSONObject("promotion");
                promotion.put("currentPage", n).put("apps", pages.getJSONObject(n - 1).getJSONArray("apps"));
            }
            entry.remove("pages");
            return AdServer.Answer.json(200, entry.toString());
        });
        // POST {"trackingList":[ids]}: the badge, the number of apps the user has been shown.
        server.route("/recommended_apps_badge", (s, request) -> {
            JSONArray shown = new JSONObject(request.body).optJSONArray("trackingList");
            return AdServer.Answer.json(200, new JSONObject().put("badge", shown == null ? 0 : shown.length()).toString());
        });
        // A media promotion's video: a small MP4 container (file type box only), named by the path.
        server.route("/media/", (s, request) -> {
            ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
            mp4.write(new byte[] {0, 0, 0, 24});
            mp4.write("ftypisom\0\0\2\0isommp41".getBytes(StandardCharsets.US_ASCII));
            return new AdServer.Answer(200, "video/mp4", mp4.toByteArray());
        });
        try {
            Class.forName("adserver.PromotionRoutes");
        } catch (ClassNotFoundException e) {
            interim(server);
        }
    }

    /**
     * Until the promotion routes (PromotionRoutes) are in the tree: all breakpoints, or those asked for, and plain
     * placeholder images (a solid colour from the file name, size from ?w=&h=).
     */
    private static void interim(AdServer server) {
        server.route("/load_multi_promotion", (s, request) -> {
            JSONObject data = new JSONObject(Routes.data()), found = new JSONObject();
            JSONArray names = request.body.isEmpty() ? data.names() : new JSONObject(request.body).getJSONArray("breakpoints");
            for (int i = 0; names != null && i < names.length(); i++)
                if (data.has(names.getString(i)))
                    found.put(names.getString(i), breakpoint(s, data.getJSONObject(names.getString(i))));
            return AdServer.Answer.json(200, new JSONObject().put("breakpoints", found).toString());
        });
        server.route("/promo_present", (s, request) -> AdServer.Answer.empty(204));
        server.route("/promo_click", (s, request) -> AdServer.Answer.empty(204));
        server.route("/images/", (s, request) -> {
            String w = param(request.query, "w"), h = param(request.query, "h");
            BufferedImage image = new BufferedImage(w == null ? 64 : Integer.parseInt(w), h == null ? 64 : Integer.parseInt(h),
                    BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++)
                    image.setRGB(x, y, 0x404040 | (request.path.hashCode() & 0xbfbfbf));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new AdServer.Answer(200, "image/png", png.toByteArray());
        });
    }

    /** A breakpoint of the data file as the SDK gets it: expiry made absolute, own urls made absolute. */
    private static JSONObject breakpoint(AdServer server, JSONObject entry) throws Exception {
        JSONObject answer = (JSONObject) absolute(server, new JSONObject(entry.toString()));
        JSONObject settings = answer.optJSONObject("breakpointSettings");
        if (settings != null && settings.has("expiresIn"))
            settings.put("expirationTime", System.currentTimeMillis() + settings.getLong("expiresIn"));
        return answer;
    }

    private static Object absolute(AdServer server, Object value) throws Exception {
        if (value instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) value).length(); i++)
                ((JSONArray) value).put(i, absolute(server, ((JSONArray) value).get(i)));
        if (value instanceof JSONObject)
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object inner = ((JSONObject) value).get(key);
                ((JSONObject) value).put(key, "url".equals(key) && inner instanceof String && ((String) inner).startsWith("/")
                        ? server.baseUrl() + inner : absolute(server, inner));
            }
        return value;
    }

    private static String param(String query, String name) {
        for (String pair : String.valueOf(query).split("&"))
            if (pair.startsWith(name + "="))
                return pair.substring(name.length() + 1);
        return null;
    }
}
