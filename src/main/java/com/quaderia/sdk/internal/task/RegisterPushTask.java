/*
 * Registers a push token with the server by POSTing {"token": ...} to the register endpoint. Only
 * a 204 reply counts as success; it posts a registered event and logs. Any other status sends the
 * status and body to analytics and throws RequestException 3. A JSON build error gives -1 and an
 * IOException gives -2, and finally closes the stream and disconnects in every case.
 */
package com.quaderia.sdk.internal.task;

import android.util.Log;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.event.push.PushRegisteredEvent;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.utils.HttpUtils;
import com.quaderia.sdk.internal.utils.ServerConfig;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterPushTask extends NetworkRequest
{
    private final String token;
    private final String registerUrl;
    private static final HashSet<Long> taskKeys;

    static {
        taskKeys = new HashSet<Long>();
        RegisterPushTask.taskKeys.add(-1L);
    }

    @Override
    public final Object performRequest() throws RequestException {
        return this.registerToken();
    }

    public RegisterPushTask(final String tokenId) {
        super(-2L, RegisterPushTask.taskKeys);
        this.token = tokenId;
        this.registerUrl = ServerConfig.getInstance().baseUrl + "/register_push";
    }

    private Void registerToken() throws RequestException {
        final JSONObject object = new JSONObject();
        try {
            // With a null token, org.json removes the key instead of failing, so the body sent is
            // "{}".
            object.put("token", this.token);
        }
        catch (JSONException e) {
            Analytics.logError("__/error/json", this.token, e);
            new StringBuilder("Failed to create output JSON: ").append(e.getMessage());
            throw new RequestException(-1);
        }
        HttpURLConnection connection = null;
        BufferedOutputStream out = null;
        try {
            connection = HttpUtils.openConnection(new URL(this.registerUrl), this.timestamp);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            final String content = object.toString();
            HttpUtils.addBodyHeaders(connection, content);
            connection.connect();
            out = new BufferedOutputStream(connection.getOutputStream());
            out.write(content.getBytes("UTF-8"));
            // Closed before the response code is read so the body is complete; finally closes it
            // again.
            out.close();
            final int responseCode = connection.getResponseCode();
            // Any other status, 200 included, is treated as a failed registration.
            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                final String responseBody = HttpUtils.readResponse(connection).body;
                Analytics.logNetworkError("__/error/gcm/register", this.token, String.valueOf(responseCode), responseBody);
                throw new RequestException(3);
            }
            // Posted only after a 204, so listeners hear of a token only once the server accepted
            // it.
            EventBusHolder.getBus().post(new PushRegisteredEvent(this.token));
            Log.i("Xplode.RegisterPush", "GCM ID registered.");
        }
        catch (IOException e) {
            Analytics.logError("__/error/gcm/register", this.token, e);
            throw new RequestException(-2);
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            catch (IOException ignored) {}
        }
        return null;
    }

    @Override
    public final int getPriority() {
        // Three times the 500 returned by the promotion and media tasks.
        return 1500;
    }
}
