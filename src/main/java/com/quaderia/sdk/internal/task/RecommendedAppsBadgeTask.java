/*
 * A reply is parsed only when its status is 200; for that case the code calls succeed and then
 * posts the event. Any other status ends with null and no event. An unparsable 200 body throws
 * RequestException 3 before succeed is called. An IOException while connecting, writing or reading
 * throws -2, and finally always disconnects.
 */
package com.quaderia.sdk.internal.task;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.events.promotion.RecommendedAppsEvent;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.utils.HttpResponse;
import com.quaderia.sdk.internal.utils.HttpUtils;
import com.quaderia.sdk.internal.utils.ServerConfig;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the tracking ids and publishes the server's JSON reply as a RecommendedAppsEvent. It
 * stamps the connection with the current time rather than timestamp.
 */
public final class RecommendedAppsBadgeTask extends NetworkRequest
{
    private final String badgeUrl;
    /**
     * When null, the posted body is "{}" with no trackingList key.
     */
    private final Set<String> trackingIds;
    private static final HashSet<Long> taskKeys;

    static {
        taskKeys = new HashSet<Long>();
        RecommendedAppsBadgeTask.taskKeys.add(-1L);
    }

    @Override
    public final Object performRequest() throws RequestException {
        return this.sendBadge();
    }

    public RecommendedAppsBadgeTask(final Set<String> trackingIds) {
        super(-2L, RecommendedAppsBadgeTask.taskKeys);
        this.trackingIds = trackingIds;
        // Built once at construction from the current baseUrl.
        this.badgeUrl = ServerConfig.getInstance().baseUrl + "/recommended_apps_badge";
    }

    private Void sendBadge() throws RequestException {
        HttpURLConnection connection = null;
        BufferedOutputStream writer = null;
        try {
            connection = HttpUtils.openConnection(new URL(this.badgeUrl), System.currentTimeMillis());
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            final JSONObject json = new JSONObject();
            if (this.trackingIds != null) {
                final JSONArray trackingId = new JSONArray();
                for (final String id : this.trackingIds) {
                    trackingId.put(id);
                }
                json.put("trackingList", trackingId);
            }
            // Given the same string written below, since json is not changed between the two
            // toString calls.
            HttpUtils.addBodyHeaders(connection, json.toString());
            connection.connect();
            writer = new BufferedOutputStream(connection.getOutputStream());
            writer.write(json.toString().getBytes("UTF-8"));
            writer.close();
            // The reply is read whatever its status; the body is used only for 200.
            final HttpResponse response = HttpUtils.readResponse(connection);
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                final JSONObject returnJson = new JSONObject(response.body);
                // Comes after parsing, so a malformed body throws JSONException first and the task
                // is never marked succeeded.
                this.succeed();
                EventBusHolder.getBus().post(new RecommendedAppsEvent(returnJson));
            }
        }
        catch (JSONException e) {
            throw new RequestException(3);
        }
        catch (IOException e) {
            new StringBuilder("Could not contact Acme server: ").append(e.getMessage());
            throw new RequestException(-2);
        }
        finally {
            if (connection != null) {
                // On the normal path the writer was already closed in the try, so the second close
                // here has no further effect.
                connection.disconnect();
            }
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (IOException ignored) {}
            }
        }
        return null;
    }

    @Override
    public final int getPriority() {
        return 500;
    }
}
