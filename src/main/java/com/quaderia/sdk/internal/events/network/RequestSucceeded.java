/*
 * Immutable event holding only the NetworkRequest that completed; unlike RequestFailed it carries
 * no code.
 */
package com.quaderia.sdk.internal.events.network;

import com.quaderia.sdk.internal.network.NetworkRequest;

/** Posted by a NetworkRequest whose execution completed without a RequestException. */
public final class RequestSucceeded
{

    public RequestSucceeded(NetworkRequest request)
    {
        this.request = request;
    }

    public final NetworkRequest request;
}
