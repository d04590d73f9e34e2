/*
 * Immutable value that pairs an HTTP status code with the response text, built only once the whole
 * body has been read.
 */
package com.quaderia.sdk.internal.utils;

/** Status code and body text of a finished HTTP exchange, as read by HttpUtils.readResponse. */
public final class HttpResponse
{

    public HttpResponse(int statusCode, String body)
    {
        this.statusCode = statusCode;
        this.body = body;
    }

    public final int statusCode;
    /** The response (or error) body as UTF-8 text; null when the server sent no body stream. */
    public final String body;
}
