/*
 * Part of the stand-in for the SDK's ad server (see AdServer): the promotion requests. Breakpoints come from the data
 * file promotions.json, a flat object keyed by breakpoint name, each {"breakpointSettings":{...},"promotion":{...}}.
 * In the settings "expiresIn" (ms from now, may be negative) becomes the absolute "expirationTime" the SDK reads;
 * every "url" that starts with "/" is made to point back at this server. Images under /images/ are placeholder PNGs
 * drawn here (one solid oval on a plain ground, colours from the file name, size from the query ?w=&h=).
 */
package adserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class PromotionRoutes {

    private PromotionRoutes() {
    }

    /** Sets the promotion routes (again, after a test replaced one). */
    public static void install(AdServer server) {
        // POST {"breakpoints":[names]} answers those found in the data file; GET (no body) answers all of them.
        server.route("/load_multi_promotion", (s, request) -> {
            JSONObject data = new JSONObject(Routes.data()), found = new JSONObject();
            JSONArray names = request.body.isEmpty() ? data.names() : new JSONObject(request.body).getJSONArray("breakpoints");
            for (int i = 0; names != null && i < names.length(); i++)
                if (data.has(names.getString(i)))
                    found.put(names.getString(i), breakpoint(s, data.getJSONObject(names.getString(i))));
            return AdServer.Answer.json(200, new JSONObject().put("breakpoints", found).toString());
        });
        // Reports: recorded by the server, answered 204 when they name their breakpoint.
        AdServer.Route report = (s, request) ->
                AdServer.Answer.empty(new JSONObject(request.body).has("breakpoint") ? 204 : 400);
        server.route("/promo_present", report);
        server.route("/promo_click", report);
        server.route("/images/", (s, request) -> {
            int w = 64, h = 64;
            for (String pair : String.valueOf(request.query).split("&")) {
                if (pair.startsWith("w="))
                    w = Integer.parseInt(pair.substring(2));
                if (pair.startsWith("h="))
                    h = Integer.parseInt(pair.substring(2));
            }
            return new AdServer.Answer(200, "image/png", png(w, h, request.path.hashCode()));
        });
    }

    /** A breakpoint of the data file as the SDK gets it: expiry made absolute, own urls made absolute. */
    static JSONObject breakpoint(AdServer server, JSONObject entry) throws Exception {
        JSONObject answer = new JSONObject(absolute(server, entry).toString());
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

    /** A w x h RGB PNG: a ground of one colour with a centred oval of another, both taken from seed. */
    static byte[] png(int w, int h, int seed) throws IOException {
        int ground = 0x404040 | (seed & 0x3f3f3f), oval = 0xc0c0c0 | ((seed >>> 8) & 0x3f3f3f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    double dx = (x - w / 2.0) / (w * 0.4), dy = (y - h / 2.0) / (h * 0.4);
                    int rgb = dx * dx + dy * dy <= 1 ? oval : ground;
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        new DataOutputStream(header).writeInt(w);
        new DataOutputStream(header).writeInt(h);
        header.write(new byte[] {8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
