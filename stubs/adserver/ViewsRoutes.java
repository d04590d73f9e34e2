/*
 * Part of the stand-in for the SDK's ad server (see AdServer): the load of one breakpoint and the requests of the
 * recommended-apps and media promotions. Breakpoints come from promotions.json as PromotionRoutes serves them; a
 * recommended-apps entry may hold its further pages under "pages" ([{"apps":[...]}, ...], page 1 first).
 */
package adserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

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
            JSONObject entry = PromotionRoutes.breakpoint(s, data.getJSONObject(name));
            JSONArray pages = (JSONArray) entry.remove("pages");
            if (page != null) {
                int n = Integer.parseInt(page);
                if (n < 1 || pages == null || n > pages.length())
                    return AdServer.Answer.empty(204);
                entry.getJSONObject("promotion").put("currentPage", n).put("apps", pages.getJSONObject(n - 1).getJSONArray("apps"));
            }
            return AdServer.Answer.json(200, entry.toString());
        });
        // POST {"trackingList":[ids]}: the badge, the number of apps the user has been shown.
        server.route("/recommended_apps_badge", (s, request) -> {
            JSONArray shown = new JSONObject(request.body).optJSONArray("trackingList");
            return AdServer.Answer.json(200, new JSONObject().put("badge", shown == null ? 0 : shown.length()).toString());
        });
        // A media promotion's video: a small MP4 container (its file type box), whatever the name.
        server.route("/media/", (s, request) -> {
            ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
            mp4.write(new byte[] {0, 0, 0, 24});
            mp4.write("ftypisom\0\0\2\0isommp41".getBytes(StandardCharsets.US_ASCII));
            return new AdServer.Answer(200, "video/mp4", mp4.toByteArray());
        });
    }

    private static String param(String query, String name) {
        for (String pair : String.valueOf(query).split("&"))
            if (pair.startsWith(name + "="))
                return pair.substring(name.length() + 1);
        return null;
    }
}
