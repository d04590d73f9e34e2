/*
 * Connections are set up in a fixed order. openConnection or openSessionConnection creates one
 * with timeouts and identification headers, prepareGet or addBodyHeaders then describes the
 * request, and readResponse sends it and collects the status and body. Every setting must come
 * before the caller connects or writes, because HttpURLConnection rejects changes after that.
 */
package com.quaderia.sdk.internal.utils;

import com.quaderia.sdk.internal.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Builds the SDK's connections to its server and reads the answers. Every connection opened here
 * carries the app's identification (api key, app id) and the request's timestamp as headers.
 */
public final class HttpUtils
{

    private HttpUtils()
    {
    }

    /**
     * Opens a connection to the server with the SDK's connection settings and identification
     * headers. Nothing is sent until the caller connects.
     */
    public static HttpURLConnection openConnection(URL url, long timestamp) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        prepareConnection(connection);
        // getInstance stays null until DeviceInfo.initialize has run; the key and id headers are
        // then left out rather than sent empty.
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        if(deviceInfo != null)
        {
            connection.setRequestProperty(HEADER_API_KEY, deviceInfo.getApiKey());
            connection.setRequestProperty(HEADER_APP_ID, deviceInfo.appId);
        }
        connection.setRequestProperty(HEADER_TIMESTAMP, String.valueOf(timestamp));
        return connection;
    }

    /** Like openConnection, and also names the session the request belongs to. */
    public static HttpURLConnection openSessionConnection(URL url, long timestamp, Session session) throws IOException
    {
        HttpURLConnection connection = openConnection(url, timestamp);
        // A null session gives the plain openConnection result without the session header.
        if(session != null)
            connection.setRequestProperty(HEADER_SESSION_ID, session.sessionId);
        return connection;
    }

    /** Applies the SDK's timeouts and turns off response caching. */
    public static void prepareConnection(HttpURLConnection connection)
    {
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        // With caching off, every request goes to the server and never gets a stored answer.
        connection.setUseCaches(false);
    }

    /** Prepares a request sent without a precomputed body: it reads a JSON answer. */
    public static void prepareGet(HttpURLConnection connection)
    {
        connection.setDoInput(true);
        connection.setRequestProperty("Accept", "application/json");
    }

    /**
     * Sets the headers that describe a request body before the connection is made: the body is
     * then streamed with its exact length. The caller writes the body itself, as UTF-8.
     */
    public static void addBodyHeaders(HttpURLConnection connection, String body)
    {
        // The length is counted in UTF-8 bytes, not characters: the body "é" is one character but
        // declares 2. The caller must write exactly that many bytes, or the request fails.
        connection.setFixedLengthStreamingMode(body.getBytes(StandardCharsets.UTF_8).length);
    }

    /**
     * Reads the status code and the body; for error statuses (400 and above) the body is the
     * error stream.
     */
    public static HttpResponse readResponse(HttpURLConnection connection) throws IOException
    {
        // getResponseCode connects and sends the request if the caller has not yet done so, and it
        // blocks until the status line arrives or the read timeout ends.
        int statusCode = connection.getResponseCode();
        // For a status of 400 and above getInputStream would throw, so the error stream is read
        // instead; that stream can be null.
        InputStream stream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String body = null;
        if(stream != null)
        {
            try
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while((read = stream.read(chunk)) != -1)
                    buffer.write(chunk, 0, read);
                body = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
            finally
            {
                stream.close();
            }
        }
        return new HttpResponse(statusCode, body);
    }

    private static final String HEADER_API_KEY = "X-Sdk-Api-Key";
    private static final String HEADER_APP_ID = "X-Sdk-App-Id";
    private static final String HEADER_TIMESTAMP = "X-Sdk-Timestamp";
    private static final String HEADER_SESSION_ID = "X-Sdk-Session-Id";
    /**
     * Connecting may take up to 15 seconds, and each read may wait up to 30 seconds, before a
     * SocketTimeoutException.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
}
