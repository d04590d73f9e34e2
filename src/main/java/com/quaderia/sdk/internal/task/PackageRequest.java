/*
 * Uploads an UploadPayload as a JSON POST to the package server and reports the outcome only
 * through PackageUploaded or PackageUploadFailed bus events. performRequest never throws
 * RequestException, so NetworkRequest.execute always posts RequestSucceeded with a null result.
 * The queue therefore releases dependants whether or not the upload worked.
 */
package com.quaderia.sdk.internal.task;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.analytics.upload.UploadPayload;
import com.quaderia.sdk.internal.events.analytics.PackageUploadFailed;
import com.quaderia.sdk.internal.events.analytics.PackageUploaded;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.utils.HttpUtils;
import com.quaderia.sdk.internal.utils.ServerConfig;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

public final class PackageRequest extends NetworkRequest {

    private static final HashSet DEPENDENCY_NONE;

    static {
        DEPENDENCY_NONE = new HashSet();
        DEPENDENCY_NONE.add(-1L);
    }

    private UploadPayload packageInfo;
    private String url;

    public PackageRequest(UploadPayload uploadPayload) {
        // Waits on -1, so no upload starts before RequestQueue.completeSessionDependency.
        super(-2L, DEPENDENCY_NONE);

        this.packageInfo = uploadPayload;

        ServerConfig config = ServerConfig.getInstance();
        // The URL is built once here from ServerConfig, so the queued request keeps the address
        // that was current at construction.
        this.url = config.packageUrl + "/package";
    }

    @Override
    public Object performRequest() {
        BufferedOutputStream outputStream = null;
        com.squareup.otto.Bus bus = EventBusHolder.getBus();
        HttpURLConnection connection = null;
        try {
            connection = HttpUtils.openConnection(new URL(this.url), timestamp);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            HttpUtils.addBodyHeaders(connection, this.packageInfo.toJson().toString());

            // Headers, including the body headers, are set before connect; after connect the
            // output stream can be written.
            connection.connect();

            // Dump out the body and wait until the request is fully sent out...
            outputStream = new BufferedOutputStream(connection.getOutputStream());
            outputStream.write(this.packageInfo.toJson().toString().getBytes("UTF-8"));
            // Closing flushes the buffered body before getResponseCode waits for the reply.
            outputStream.close();

            // Post the outcome on the event bus: 204 means the package was accepted.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)
                bus.post(new PackageUploaded(packageInfo));
            else
                bus.post(new PackageUploadFailed());
        } catch(MalformedURLException e) {
            // Both failure paths post PackageUploadFailed and return null, the same result as
            // success, so only bus listeners can tell them apart.
            bus.post(new PackageUploadFailed());
            return null;
        } catch(IOException e) {
            bus.post(new PackageUploadFailed());
            return null;
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (connection != null)
                    connection.disconnect();
            } catch (IOException e) {
                // Ignore...
            }
        }
        return null;
    }

    @Override
    public int getPriority() {
        // A larger value than the 500 used by promotion requests, so a ready promotion request is
        // started first.
        return 1500;
    }
}
