/*
 * Wraps one dispatched request so RequestQueue.run can hand it to the MainThreadPoster pool; run
 * calls execute, whose posted success or failure event the queue's handlers use to release or fail
 * dependants.
 */
package com.quaderia.sdk.internal.network;

final class RequestRunner implements Runnable {

    final long startTime;
    final NetworkRequest request;
    final RequestQueue queue;

    RequestRunner(RequestQueue queue, NetworkRequest request, long startTime) {
        this.queue = queue;
        this.request = request;
        this.startTime = startTime;
    }

    @Override
    public final void run()
    {
        new StringBuilder().append("---- Starting request ").append(request.toString());
        request.execute();
        new StringBuilder().append("---- Request done, took ").append((System.currentTimeMillis() - startTime)).append(" ms.");
    }
}
