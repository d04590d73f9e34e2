package com.quaderia.sdk.internal.network;

import android.os.ConditionVariable;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.events.network.RequestFailed;
import com.quaderia.sdk.internal.events.network.RequestSucceeded;

import java.util.HashSet;
import java.util.Set;

/** Representation of a single network request. This class intends to aid in the actual creation
 * of the request and takes care of the details of receiving results asynchronously if need be.
 */
public abstract class NetworkRequest {

    /**
     * Every request without dependencies shares this one instance, because getDependencies returns
     * it, so callers must not add to it.
     */
    protected static final HashSet EMPTY_IDS = new HashSet();

    /** The time at which this request was created. */
    public long timestamp;

    /** Human-readable description of the request. */
    private String description;
    /**
     * The request ID, or -2 if the request ID should be automatically assigned by the request
     * queue.
     */
    protected long id;
    /** Set of dependencies or null if the request does not have any. */
    protected Set dependencies;
    /** The result, or null if the request failed or has not completed. */
    protected Object result;
    /** Whether the request has been cancelled. */
    protected boolean cancelled;
    /** The completion object to indicate whether we are finished executing or not. */
    protected ConditionVariable completion = new ConditionVariable(false);

    /** Construct a new network request.
     * @param id The request ID or -2 to automatically assign a request ID.
     * @param dependencies Set of request IDs that have to be finished before the request may
     *                     execute.
     */
    public NetworkRequest(long id, final Set dependencies) {
        this.id = id;
        this.dependencies = dependencies;
        this.timestamp = System.currentTimeMillis();
        this.description = "Request { ID: " + id + ", type: " + this.getClass().getSimpleName() + " }";
    }

    /** Execute the request and block the calling thread until execution completes. This will
     *  automatically invoke the correct success and failure handlers based on the outcome and it
     * will return the result of the execution or throw any exception that occurred during the
     * process.
     * @return The result, or null if the request errored out.
     */
    public final Object execute() {
        // -2 means no ID has been assigned yet. The queue's enqueue replaces it, so a request that
        // was never enqueued cannot run.
        if (this.id == -2L)
            throw new RuntimeException("You cannot execute tasks outside of the network queue.");

        // Closing first makes awaitResult block again if the same request is executed more than
        // once. The finally below always reopens it, even when an unchecked exception escapes.
        completion.close();
        // Clearing the previous outcome means a failed or aborted run returns null rather than a
        // stale result.
        result = null;
        try {
            result = this.performRequest();
            // succeed runs only after performRequest returned normally, so a RequestException
            // never reaches it.
            succeed();
        }
        catch (RequestException ex) {
            // Only RequestException is handled here. Any other exception skips both fail and
            // succeed and propagates to the caller, with result left null.
            fail(ex.code);
        }
        finally
        {
            completion.open();
        }
        return result;
    }

    // Methods to extend

    /** Perform the actual request and return the outcome.
     * @return The outcome of the request.
     * @throws RequestException if there is an error, with the error code indicating the reason of
     *                          the failure.
     */
    public abstract Object performRequest() throws RequestException;

    /** Mark this request as cancelled. */
    public final void cancel() {
        this.cancelled = true;
    }

    public final void fail(int errorCode) {
        EventBusHolder.getBus().post(new RequestFailed(this, errorCode));
    }

    public final void succeed() {
        EventBusHolder.getBus().post(new RequestSucceeded(this));
    }

    /**
     * Waits until execute has finished. If execute already ran, this returns at once, because the
     * condition stays open. Before the first execute, it waits.
     */
    public final Object awaitResult() {
        completion.block();
        return result;
    }

    /** Set the ID that this request represents. Usually this method is called by the network queue
     *  to assign a request ID upon queueing of the request.
     *  @param id The request's ID.
     */
    public final void setId(long id) {
        this.id = id;
        // The description embeds the ID, so it is rebuilt whenever the ID changes. Otherwise
        // toString would keep showing -2.
        this.description = "Request { ID: " + id + ", type: " + this.getClass().getSimpleName() + " }";
    }

    /** Get the request ID.
     * @return The request ID.
     */
    public final long getId() {
        return this.id;
    }

    public abstract int getPriority();

    /** Get the set of request IDs of requests that have to finish executing before this request may
     * be run.
     * @return Set of request IDs that represent all dependencies.
     */
    public final Set getDependencies() {
        // Never returns null, so callers can iterate without a null check.
        return this.dependencies == null ? EMPTY_IDS : dependencies;
    }

    @Override
    public String toString() {
        return description;
    }

    public final boolean isCancelled() {
        return cancelled;
    }


}
