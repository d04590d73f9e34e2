/*
 * Checked exception whose only state is the numeric code; the message merely echoes it, so
 * handlers should branch on code rather than on text.
 */
package com.quaderia.sdk.internal.network;

/**
 * Failure of a network request. The code travels to the RequestFailed event: -1 for a bad URL or
 * bad JSON, -2 for an I/O failure, -3 for a failed dependency, -4 for a request cancelled before
 * it ran, 3 for an unexpected answer.
 */
public class RequestException extends Exception
{

    public RequestException(int code)
    {
        super("Request failed with code " + code);
        this.code = code;
    }

    public final int code;
}
