/*
 * Sends the keys of the breakpoints map to the server's load_multi_promotion endpoint and turns
 * the JSON reply into one PromotionLoadedEvent per returned breakpoint, then a
 * MultiPromotionsLoadedEvent naming them all. loadPromotions builds the body, opens the connection
 * through openConnection and parses a 200 reply with parseResponse. The cache key ties the request
 * to the promotion handler's pending list, which is cleared for it on every path except a return
 * from the 200 branch.
 */
package com.quaderia.sdk.internal.task;

import android.app.Activity;
import android.content.Context;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.events.promotion.MultiPromotionsLoadedEvent;
import com.quaderia.sdk.internal.events.promotion.PromotionLoadedEvent;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.utils.HttpUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoadMultiPromotionRequest extends NetworkRequest {

    /** Semi-constant set of dependencies. */
    private static final HashSet DEPENDENCY_NONE;

    static {
        DEPENDENCY_NONE = new HashSet();
        // -1 is the session placeholder that RequestQueue.completeSessionDependency marks
        // complete, so takeNext keeps this request pending until then.
        DEPENDENCY_NONE.add(-1L);
    }

    private String url;


    /**
     * Keys are the breakpoint names sent to the server; values are read back in parseResponse as
     * Integer priorities for the loaded events.
     */
    public Map breakpoints = null;

    private WeakReference<Context> contextRef = null;
    private WeakReference<Activity> activityRef = null;

    public LoadMultiPromotionRequest(String baseUrl, final Context context, Map breakpoints) {
        super(-2L, DEPENDENCY_NONE);

        this.url = baseUrl + "/load_multi_promotion";

        this.breakpoints = breakpoints;
        // For an Activity, the application context goes into contextRef and the activity into
        // activityRef; any other context leaves activityRef null. Weak references let both be
        // collected while the request waits in the queue.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            this.contextRef = new WeakReference<Context>(activity.getApplicationContext());
            this.activityRef = new WeakReference<Activity>(activity);
        }
        else {
            this.contextRef = new WeakReference<Context>(context);
        }
    }

    @Override
    public Object performRequest() throws RequestException {
        return loadPromotions();
    }



    @Override
    public int getPriority() {
        // RequestQueue takes the ready request with the lowest value first, so this runs ahead of
        // a ready PackageRequest at 1500.
        return 500;
    }

    public String getCacheKey()
    {
        // Maps with equal entries give the same key, since Map.hashCode depends only on the
        // entries; a null map gives the plain name.
        if (breakpoints != null) {
            return "load_multi_promotion_" + breakpoints.hashCode();
        }
        else {
            return "load_multi_promotion";
        }
    }


    private Boolean loadPromotions() throws RequestException {
        try {
            String requestBody = null;
            // A null map sends no body, so openConnection takes its prepareGet branch; an empty
            // map still POSTs {"breakpoints":[]}.
            if ( breakpoints != null ) {
                Set breakpointNames = breakpoints.keySet();
                JSONArray breakpointArr = new JSONArray();
                Iterator names = breakpointNames.iterator();
                while ( names.hasNext() ) {
                    String name = (String)(names.next());
                    breakpointArr.put(name);
                }
                JSONObject json = new JSONObject();
                json.put("breakpoints", breakpointArr);
                requestBody = json.toString();
            }
            HttpURLConnection connection = openConnection(requestBody);

            // Only a 200 reply is parsed; any other status falls through to disconnect and a false
            // result.
            if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Try to parse stuff that's returned...
                return parseResponse(HttpUtils.readResponse(connection).body, activityRef, contextRef);
            }
            connection.disconnect();
        } catch (MalformedURLException e) {
            XplodeSdk.getPromotionHandler().removePending(getCacheKey());
            throw new RequestException(-1);
        } catch (IOException e) {
            XplodeSdk.getPromotionHandler().removePending(getCacheKey());
            throw new RequestException(-2);
        } catch (JSONException e) {
            XplodeSdk.getPromotionHandler().removePending(getCacheKey());
            throw new RequestException(-1);
        }
        // A failed load leaves no pending entry, so later multi loads of its breakpoints go out.
        XplodeSdk.getPromotionHandler().removePending(getCacheKey());
        // Returning false rather than throwing means execute still posts RequestSucceeded, so the
        // queue counts a non-200 reply as completed and releases its dependants.
        return false;
    }

    /** Create the HTTP connection for this request.
     * @param requestBody The request body or null if we should perform a get.
     * @return A suitable HTTP URL connection.
     * @throws java.io.IOException if something goes awry during connection creation.
     */
    private HttpURLConnection openConnection(String requestBody) throws IOException {
        // Create the corresponding HTTP connection...
        HttpURLConnection connection = HttpUtils.openConnection(new URL(this.url), timestamp);
        if ( requestBody != null )
        {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            HttpUtils.addBodyHeaders(connection, requestBody);
            // Method and headers are set before connect because HttpURLConnection rejects
            // request-property changes once it is connected.
            connection.connect();

            // Dump out the body and wait until the request is fully sent out...
            BufferedOutputStream outputStream = null;
            try {
                outputStream = new BufferedOutputStream(connection.getOutputStream());
                outputStream.write(requestBody.getBytes("UTF-8"));
            }
            finally {
                if (outputStream != null)
                    outputStream.close();
            }
        }
        else {
            HttpUtils.prepareGet(connection);
        }

        return connection;
    }

    private boolean parseResponse(final String body, WeakReference activityWeakRef, WeakReference ctxWeakRef ) throws JSONException {
        // A null body posts no events, and loadPromotions returns this false directly from its 200
        // branch.
        if (body == null)
            return false;

        List<String> breakpointNames = new ArrayList<String>();

        //breakpoints array from a server with found promos
        //breakpoint with its settings
        JSONObject parent = new JSONObject(body);
        // getJSONObject throws JSONException when "breakpoints" is missing or not an object, which
        // loadPromotions maps to code -1.
        JSONObject breakpointsJson = parent.getJSONObject("breakpoints");
        Iterator keys = breakpointsJson.keys();
        while (keys.hasNext()) {
            String breakpoint = (String)keys.next();            //break point ID
            JSONObject breakpointData = breakpointsJson.optJSONObject(breakpoint);  // breakpointData && promo info

            // Breakpoints that the server returns but the request did not list keep priority 1;
            // listed ones take their map value, which has to be an Integer for the cast.
            int priority = 1;
            if (this.breakpoints != null && this.breakpoints.containsKey(breakpoint)) {
                priority = (Integer)this.breakpoints.get(breakpoint);
            }

            String promotionJson = null;
            String settings = null;
            if ( breakpointData != null ) {
                promotionJson = breakpointData.optString("promotion");
                settings = breakpointData.optString("breakpointSettings");
            }

            //in case this server returns promo or doesn't
            //send data to service to store
            breakpointNames.add(breakpoint);
            // Every returned key gets an event, including keys without promotion data, so
            // listeners see each breakpoint that the server answered.
            EventBusHolder.getBus().post(new PromotionLoadedEvent(priority,ctxWeakRef,activityWeakRef,getCacheKey(),breakpoint,settings,promotionJson));
        }

        final MultiPromotionsLoadedEvent event = new MultiPromotionsLoadedEvent(this.getCacheKey(), breakpointNames, this.contextRef);
        EventBusHolder.getBus().post(event);

        return true;

    }
}
