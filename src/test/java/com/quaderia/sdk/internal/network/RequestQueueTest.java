/*
 * Drives a fresh RequestQueue with Step requests that log each run into a shared list, while a bus
 * subscriber logs each RequestFailed with its request id and code. Every assertion compares that
 * one log, so it pins down both which requests ran and the order of runs and failures.
 * Dependencies are given by id, so a request can be enqueued before the one it waits on, and a
 * dependency that is never enqueued keeps its dependants waiting.
 */
package com.quaderia.sdk.internal.network;

import static com.ixvalio.split.camera.StartActivityLauncher.waitFor;
import static org.junit.Assert.*;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.events.network.RequestFailed;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The queue's rules: a request runs only after its dependencies succeeded; a failure fails its dependants. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    final RequestQueue queue = new RequestQueue();
    /**
     * Written by performRequest and by the bus subscriber, possibly off the test thread while the
     * test polls it; the copy-on-write list lets additions and toString happen together without
     * locking.
     */
    final List<String> log = new CopyOnWriteArrayList<>();
    final Object failures = new Object() {
        @Subscribe
        public void failed(RequestFailed e) {
            log.add("failed " + e.request.getId() + " " + e.code);
        }
    };

    /** A request that records its run and fails with code error (0: succeeds). */
    class Step extends NetworkRequest {
        final int error;

        Step(long id, long dependency, int error) {
            // A dependency of 0 means none: the request is built with null rather than with a set
            // holding one id.
            super(id, dependency == 0 ? null : Collections.singleton(dependency));
            this.error = error;
        }

        @Override
        public Object performRequest() throws RequestException {
            log.add("ran " + getId());
            if (error != 0)
                throw new RequestException(error);
            return "done";
        }

        @Override
        public int getPriority() {
            // Every Step has the same priority, so their order comes only from dependencies.
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registration must come before any enqueue so that early failures are logged; tearDown
        // removes it so this test's subscriber does not stay on the bus for later tests.
        EventBusHolder.getBus().register(failures);
    }

    @After
    public void tearDown() {
        EventBusHolder.getBus().unregister(failures);
    }

    @Test
    public void requestWaitsUntilItsDependencySucceeded() throws Exception {
        queue.enqueue(new Step(9002, 9001, 0));
        // 9001 is not queued yet, so after 300 ms the log must hold neither a run nor a failure of
        // 9002.
        Thread.sleep(300);
        assertTrue(log.isEmpty());
        queue.enqueue(new Step(9001, 0, 0));
        // The expected log shows that 9001 ran before its dependant.
        assertTrue(waitFor(() -> log.size() == 2, 5000));
        assertEquals("[ran 9001, ran 9002]", log.toString());
    }

    @Test
    public void failedRequestFailsItsDependantsWhichNeverRun() throws Exception {
        queue.enqueue(new Step(9004, 9003, 0));
        queue.enqueue(new Step(9003, 0, -2));
        // Three entries are expected: the run of 9003, its failure with the thrown code -2, and
        // 9004's failure with -3 without 9004 ever running.
        assertTrue(waitFor(() -> log.size() == 3, 5000));
        // Waits past the third entry so that a late "ran 9004" would still be caught before the
        // comparison.
        Thread.sleep(300);
        assertEquals("[ran 9003, failed 9003 -2, failed 9004 -3]", log.toString());
    }

    @Test
    public void cancellingAPendingRequestFailsItsDependants() throws Exception {
        Step waiting = new Step(9006, 9005, 0); // 9005 never comes
        queue.enqueue(new Step(9007, 9006, 0));
        queue.enqueue(waiting);
        // Cancelling 9006 while it waits for 9005 reports it with -4 and its dependant 9007 with
        // -3; neither ever logs a run.
        queue.cancel(waiting);
        assertTrue(waitFor(() -> log.size() == 2, 5000));
        assertEquals("[failed 9006 -4, failed 9007 -3]", log.toString());
    }
}
