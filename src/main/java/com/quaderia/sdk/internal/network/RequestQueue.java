package com.quaderia.sdk.internal.network;

import com.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.events.network.RequestFailed;
import com.quaderia.sdk.internal.events.network.RequestSucceeded;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Queue class for prioritized network requests. A request is only started once all of its
 * dependencies have completed.
 *
 * Requests may be cancelled at any time but will only be removed from the queue if they have not
 * been started yet.
 *
 */
public final class RequestQueue implements Runnable {

    /**
     * Created eagerly when the class loads, which also starts the worker thread from the
     * constructor.
     */
    static RequestQueue INSTANCE = new RequestQueue();

    public static RequestQueue getInstance() {
        return INSTANCE;
    }

    /** Comparator to prioritize requests. */
    private static final class PriorityComparator implements Serializable, Comparator {
        @Override
        public int compare(final Object o, final Object t1) {
            final NetworkRequest lhs = (NetworkRequest) o;
            final NetworkRequest rhs = (NetworkRequest) t1;
            // Lower values are taken first. For example, a click at 500 is ordered ahead of a
            // package upload at 1500. Equal priorities have no defined order.
            return lhs.getPriority() - rhs.getPriority();
        }
    }

    /** Whether the worker thread keeps running. */
    protected boolean running = false;
    /** Queue of pending requests. */
    protected final PriorityQueue pendingRequests = new PriorityQueue(10, new PriorityComparator());
    /** Set of completed requests. Requests are never removed from here but rather accumulate as a
     * request base to resolve dependencies. Requests that have failed are being tracked in the
     * failedIds set.
     */
    protected final LinkedHashSet completedIds = new LinkedHashSet();
    /** Set of failed requests. Requests are never removed from here. */
    protected final LinkedHashSet failedIds = new LinkedHashSet();
    /** The map of currently active requests, changed by the worker, cancel and event handlers. */
    protected final ConcurrentHashMap activeRequests = new ConcurrentHashMap();
    /** The next ID to be used for incoming request. */
    protected long nextId = 0L;
    /** The worker thread that dispatches requests once they are ready. */
    protected Thread workerThread;

    protected RequestQueue() {
        EventBusHolder.getBus().register(this);

        // running must be true before start, or run would see false and exit at once.
        running = true;
        workerThread = new Thread(this);
        // As a daemon, the worker does not keep the process alive.
        workerThread.setDaemon(true);
        workerThread.setName("Xplode Network");
        workerThread.start();
    }

    /** Enqueue a network request. This will obtain the request's ID and put it into the backlog
     * of outstanding requests. Requests will be processed in order of priority and may wait until
     * any of its dependencies have completed.
     *
     * @param request The request to run when it's turn comes.
     */
    public final void enqueue(NetworkRequest request) {
        // Only a null workerThread counts as shut down here; running is not checked.
        if (workerThread == null)
            throw new IllegalStateException("This network request queue has been shut down!");

        synchronized (pendingRequests) {
            // IDs are handed out under the queue lock, so concurrent enqueues get distinct values.
            // An ID already set by the caller is kept unchanged.
            if (request.getId() == -2L)
                request.setId(nextId++);

            pendingRequests.add(request);
            new StringBuilder().append("Queued new request ").append(request.toString());
            // Wakes takeNext, which may be waiting because nothing was ready.
            pendingRequests.notifyAll();
        }
    }

    /** Cancel a network request. A pending request is removed from the queue; a request that is
     * already active is only flagged as cancelled.
     *
     * @param request The request to cancel.
     */
    public final void cancel(NetworkRequest request) {
        // Cancel a pending request if it has not been started.
        synchronized (pendingRequests) {
            // Matching is by ID, not identity, so another object with the same ID cancels the
            // queued one.
            Iterator i = pendingRequests.iterator();
            while (i.hasNext()) {
                NetworkRequest activeRequest = (NetworkRequest) i.next();
                if (activeRequest.getId() == request.getId()) {
                    // Removed before it started, so it never executes. It is signalled as failed
                    // (code -4), which fails the pending requests that depend on it.
                    i.remove();
                    activeRequest.fail(-4);
                    return;
                }
            }
        }
        // If pending failed, try active.
        NetworkRequest activeRequest = (NetworkRequest) this.activeRequests.remove(request.getId());
        // An active request is only flagged. Whether it stops depends on the request reading
        // isCancelled.
        if (activeRequest != null) {
            activeRequest.cancel();
        }
    }

    @Override
    public final void run() {
        // An InterruptedException only restarts the loop. The loop ends only when running is
        // false.
        while (running) {
            try {
                final NetworkRequest request = this.takeNext();

                // If it's ready we fix it for execution on one of our threads
                if (request != null) {
                    // Registered as active before it is posted, so cancel can still find it after
                    // it has left pendingRequests.
                    this.activeRequests.put(request.getId(), request);

                    // Record the dispatch time so the runner can log how long the request took.
                    final long startTime = System.currentTimeMillis();

                    // The request runs on MainThreadPoster's background pool. This thread does not
                    // wait and goes straight on to the next ready request.
                    MainThreadPoster.getInstance().execute(new RequestRunner(this,request,startTime));
                }
            } catch (InterruptedException e) {
                // Do nothing.
            }
        }
    }

    /** Locate a request that is ready to execute and return. Or block if no requests are ready to
     * execute yet.
     */
    private NetworkRequest takeNext() throws InterruptedException {
        synchronized (pendingRequests) {
            // Wait until a request is ready...
            NetworkRequest readyRequest = null;
            // Loops until one request has all its dependencies completed. wait releases the lock,
            // so enqueue and completion events can proceed meanwhile.
            while (readyRequest == null) {
                // Scan the pending requests to find something to start...
                NetworkRequest request = null;
                // A PriorityQueue iterator has no defined order, so every pending request is
                // scanned and the ready one with the lowest priority value is taken.
                for (Iterator it = pendingRequests.iterator(); it.hasNext(); ) {
                    NetworkRequest candidate = (NetworkRequest) it.next();

                    // Check if it's ready...
                    boolean ready = true;
                    // An empty dependency set counts as ready.
                    Set dependencies = candidate.getDependencies();
                    Iterator i = dependencies.iterator();
                    while (i.hasNext()) {
                        Long id = (Long) i.next();
                        // Any dependency missing from completedIds, including a failed one, keeps
                        // the candidate waiting.
                        ready = completedIds.contains(id) ? ready : false;
                    }

                    // Success!
                    if (ready && (request == null || candidate.getPriority() < request.getPriority())) {
                        request = candidate;
                    }
                }

                // If it's ready we fix it for execution on one of our threads
                if (request != null) {
                    readyRequest = request;
                }
                // If it's not do the required waits to try again
                else
                    pendingRequests.wait();
            }

            // Remove from the backlog and return...
            pendingRequests.remove(readyRequest);
            return readyRequest;
        }
    }

    /** Mark the placeholder dependency -1 as completed, releasing the pending requests that
     * depend on it.
     */
    public final void completeSessionDependency() {
        synchronized (pendingRequests) {
            // Every request built with the -1 dependency waits until this runs. Adding -1 again
            // has no further effect.
            completedIds.add(-1L);
            pendingRequests.notifyAll();
        }
    }

    @Subscribe
    public final void requestSucceeded(RequestSucceeded e) {
        synchronized (pendingRequests) {
            new StringBuilder().append("Request ").append(e.request).append(" succeeded, adding to successful request list.");
            // Leaving activeRequests means a later cancel no longer finds it. Adding to
            // completedIds and notifying lets takeNext rescan for dependants.
            this.activeRequests.remove(e.request.getId());
            this.completedIds.add(e.request.getId());
            this.pendingRequests.notifyAll();
        }
    }

    @Subscribe
    public final void requestFailed(RequestFailed e) {
        synchronized (pendingRequests) {
            // Track the failed ID...
            this.failedIds.add(e.request.getId());
            new StringBuilder().append("Request ").append(e.request).append(" failed, adding to failed request queue...");

            // Remove from active queue, so that we can get cancelled if we have to...
            this.activeRequests.remove(e.request.getId());

            // Fail pending requests that depend on the failed one...
            Iterator i = pendingRequests.iterator();
            while (i.hasNext()) {
                NetworkRequest potentialDependant = (NetworkRequest) i.next();
                Set dependencies = potentialDependant.getDependencies();
                // Dependants are signalled with code -3 and leave pendingRequests, as they can
                // never run.
                if (dependencies.contains(e.request.getId())) {
                    i.remove();
                    potentialDependant.fail(-3);
                }
            }

            // Wakes takeNext so it rescans after the state change.
            this.pendingRequests.notifyAll();
        }
    }
}
