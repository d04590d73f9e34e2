/*
 * Immutable event that pairs the failed NetworkRequest with its numeric code, taken from the
 * RequestException that ended it.
 */
package com.quaderia.sdk.internal.events.network;

import com.quaderia.sdk.internal.network.NetworkRequest;

/** Posted by a NetworkRequest that failed, with the RequestException's code. */
public final class RequestFailed
{

    public RequestFailed(NetworkRequest request, int code)
    {
        this.request = request;
        this.code = code;
    }

    public final NetworkRequest request;
    public final int code;
}
