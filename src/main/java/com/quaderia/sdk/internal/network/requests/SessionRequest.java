/*
 * Builds a JSON description of the device and session, POSTs it to the session URL and turns the
 * reply into a result or a RequestException code. The body is assembled before any connection is
 * opened, so bad JSON fails without network traffic. After a success the public cacheHash and
 * cacheFlush fields hold what the server returned and are meant to be read once the request has
 * run. The finally block always closes the stream and disconnects, whatever path the method took.
 */
package com.quaderia.sdk.internal.network.requests;

import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.utils.DeviceInfo;
import com.quaderia.sdk.internal.utils.HttpResponse;
import com.quaderia.sdk.internal.utils.HttpUtils;
import com.quaderia.sdk.internal.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Registers a session with the server. It carries the fixed id -1, which every other request
 * waits for: its success is what lets them run. The result is the server's date-time; the server
 * may also hand back a new cache hash and ask for the caches to be flushed.
 */
public final class SessionRequest extends NetworkRequest
{

    /**
     * Null identifiers are left out of the body. cacheHash is the hash from the previous session;
     * it stays in the field unless the server sends another one.
     */
    public SessionRequest(String advertisingId, boolean adTrackingLimited, String uniqueDeviceId, String macAddress, String sessionId, boolean rooted, String cacheHash)
    {
        // Passes the fixed id -1 to NetworkRequest, which makes this the request that the others
        // wait for.
        super(-1L, null);
        this.advertisingId = advertisingId;
        this.adTrackingLimited = adTrackingLimited;
        this.uniqueDeviceId = uniqueDeviceId;
        this.macAddress = macAddress;
        this.sessionId = sessionId;
        this.rooted = rooted;
        this.cacheHash = cacheHash;
        // Stays false until a reply sets it, so a failed request never asks for a flush.
        this.cacheFlush = false;
        // The URL is fixed at construction, so a base URL changed later is not picked up by this
        // instance.
        this.sessionUrl = ServerConfig.getInstance().baseUrl + "/session";
    }

    /**
     * POSTs the session as JSON and expects a 200 with a JSON body holding serverDateTime. Codes:
     * -1 bad URL or request JSON, -2 I/O failure, 3 any other status or an unreadable answer.
     */
    @Override
    public final Object performRequest() throws RequestException
    {
        // Built up front so that a JSONException maps to -1 before any connection is opened.
        final String content;
        try
        {
            JSONObject json = new JSONObject();
            json.put("sessionId", sessionId);
            json.put("advertisingId", advertisingId);
            json.put("adTrackingLimited", adTrackingLimited);
            json.put("uniqueDeviceId", uniqueDeviceId);
            json.put("macAddress", macAddress);
            json.put("rooted", rooted);
            json.put("cacheHash", cacheHash);
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            json.put("platform", deviceInfo.platform);
            json.put("appVersion", deviceInfo.versionCode);
            content = json.toString();
        }
        catch(JSONException e)
        {
            throw new RequestException(-1);
        }
        HttpURLConnection connection = null;
        BufferedOutputStream out = null;
        try
        {
            connection = HttpUtils.openConnection(new URL(sessionUrl), timestamp);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            // Must run before connect(), because HttpURLConnection refuses new request headers
            // once it is connected.
            HttpUtils.addBodyHeaders(connection, content);
            connection.connect();
            out = new BufferedOutputStream(connection.getOutputStream());
            // An UnsupportedEncodingException here is an IOException and therefore ends as code
            // -2.
            out.write(content.getBytes("UTF-8"));
            // Closing ends the body before the response is read; the finally block closes the
            // stream again and ignores any IOException from that second close.
            out.close();
            HttpResponse response = HttpUtils.readResponse(connection);
            // Only 200 counts: a 204, for example, also fails with code 3.
            if(response.statusCode != HttpURLConnection.HTTP_OK)
                throw new RequestException(3);
            // A body that is not a JSON object throws JSONException, which is caught below as code
            // 3; RequestExceptions thrown inside the try are not caught by these handlers and pass
            // straight out.
            JSONObject answer = new JSONObject(response.body);
            // An answer without a date is no session: the request fails and the result stays
            // null, so the requests waiting for -1 are not released.
            if(answer.isNull("serverDateTime"))
                throw new RequestException(3);
            // The previous hash is kept unless the reply holds a non-null one: a reply without
            // cacheHash leaves the constructor's value in place.
            if(!answer.isNull("cacheHash"))
                cacheHash = answer.getString("cacheHash");
            // An absent key reads as false.
            cacheFlush = answer.optBoolean("cacheFlush", false);
            return answer.getString("serverDateTime");
        }
        catch(MalformedURLException e)
        {
            // Must come before the IOException handler, since MalformedURLException is a subclass
            // of it; otherwise a bad URL would report -2.
            throw new RequestException(-1);
        }
        catch(IOException e)
        {
            // Covers connect, write and read failures, including timeouts.
            throw new RequestException(-2);
        }
        catch(JSONException e)
        {
            throw new RequestException(3);
        }
        finally
        {
            try
            {
                if(out != null)
                    out.close();
            }
            catch(IOException ignored) { }
            // Releases the connection on every path, including success.
            if(connection != null)
                connection.disconnect();
        }
    }

    @Override
    public final int getPriority()
    {
        return 0;
    }

    /** The cache hash to keep for the next session. */
    public String cacheHash;
    /** Whether the server asked for the promotion caches to be emptied. */
    public boolean cacheFlush;

    private final String advertisingId;
    private final boolean adTrackingLimited;
    private final String uniqueDeviceId;
    private final String macAddress;
    private final String sessionId;
    private final boolean rooted;
    private final String sessionUrl;
}
