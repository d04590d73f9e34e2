/*
 * Owns the analytics pipeline as a lazily created singleton. It wires an event store and an
 * uploader, each backed by a file in the analytics directory and registered on the shared event
 * bus. The track method appends events to the store, and scheduleUpload queues a delayed
 * EventFlusher that moves stored events into the uploader. Analytics.startSession cancels any
 * pending flushes and Analytics.endSession schedules one, so a flush only runs if no new session
 * starts within the delay.
 */
package com.quaderia.sdk.internal.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.analytics.upload.EventUploader;
import com.quaderia.sdk.internal.analytics.events.AnalyticsEvent;
import com.quaderia.sdk.internal.analytics.events.EventStore;
import com.quaderia.sdk.internal.analytics.events.EventSyncTask;
import com.quaderia.sdk.internal.utils.DeviceInfo;
import com.quaderia.sdk.internal.utils.StorageUtils;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ScheduledFuture;

/**
 * Main class responsible for managing and reporting events to the analytics backend.
 */
@SuppressWarnings({"ConstantConditions", "unchecked"})
public final class AnalyticsManager {

    static AnalyticsManager instance;
    // Only initialize and isInitialized take this lock; getInstance reads the field without it and
    // returns null before initialize runs.
    static final Object lock = new Object(); // guards creation of and access to the instance

    private ArrayList scheduledTasks;
    // Events the store refused, kept in memory in arrival order until a later offer succeeds.
    private LinkedList pendingEvents;

    protected EventStore eventStore;
    protected EventUploader eventUploader;

    @SuppressWarnings("WeakerAccess") public static void initialize(Context context) {
        synchronized (lock) {
            if (instance == null) instance = new AnalyticsManager(context);
        }
    }

    @SuppressWarnings("WeakerAccess") public static boolean isInitialized() {
        synchronized (lock) { return instance != null; }
    }

    // This constructor leaves every field null; only the private constructor creates the store,
    // the uploader and the lists.
    public AnalyticsManager() {
    }

    // Each backing object is registered on the bus, and then an EventSyncTask for its file and
    // converter is executed.
    private AnalyticsManager(Context context) {
        eventStore = new EventStore(StorageUtils.getAnalyticsDir(context), new com.squareup.tape.SerializedConverter());
        EventBusHolder.getBus().register(eventStore);
        MainThreadPoster.getInstance().execute(new EventSyncTask(eventStore.file, eventStore.serializer));
        eventUploader = new EventUploader(StorageUtils.getAnalyticsDir(context), new com.squareup.tape.SerializedConverter());
        EventBusHolder.getBus().register(eventUploader);
        MainThreadPoster.getInstance().execute(new EventSyncTask(eventUploader.file, eventUploader.serializer));
        scheduledTasks = new ArrayList();
        pendingEvents = new LinkedList();
    }

    @SuppressWarnings("WeakerAccess") public static AnalyticsManager getInstance() {
        return instance;
    }

    public final void track(long timestamp, String name, Map properties) {
        AnalyticsEvent event = new AnalyticsEvent(timestamp, name, properties);
        // A failed offer parks the event in memory. A successful one drains the parked events into
        // the store, oldest first.
        if (!eventStore.offer(event)) {
            pendingEvents.add(event);
        } else {
            AnalyticsEvent pendingEvent;
            boolean terminate = false;
            while (!terminate) {
                pendingEvent = (AnalyticsEvent) pendingEvents.peek();
                if (pendingEvent == null) {
                    terminate = true;
                } else {
                    eventStore.offer(pendingEvent);
                    try {
                        pendingEvents.remove();
                    } catch (NoSuchElementException e) {
                    }
                }
            }
        }
    }

    // Nothing is scheduled while the API key is empty or null.
    public final void scheduleUpload() {
        String apiKey = DeviceInfo.getInstance().getApiKey();

        if (!TextUtils.isEmpty(apiKey)) {
            String appId = DeviceInfo.getInstance().appId;
            String sdkVersion = "33";
            String platform = "android";

            EventFlusher flusher = new EventFlusher(eventStore, eventUploader, apiKey, appId, sdkVersion, platform);

            // The flush runs flushDelayMs later, which is 10000 ms (10 s) by default. Its future
            // is kept so that cancelScheduledUploads can stop it.
            ScheduledFuture task = MainThreadPoster.getInstance().schedule(flusher, flushDelayMs);

            scheduledTasks.add(task);
        }
    }

    public final void cancelScheduledUploads() {
        // cancel(true) also interrupts a flush that is already running; the list is then emptied
        // whatever each cancel returned.
        for (Object task : scheduledTasks) {
            ((ScheduledFuture)task).cancel(true);
        }

        scheduledTasks.clear();
    }

    static int flushDelayMs = 10000;
}
