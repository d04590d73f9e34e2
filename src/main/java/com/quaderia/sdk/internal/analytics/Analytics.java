package com.quaderia.sdk.internal.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Class providing helper methods for reporting analytics events.
 */
public final class Analytics {

    /**
     * Records the start of a session and cancels any pending scheduled uploads.
     */
    public static void startSession(Context context) {
        // Every entry point only logs and returns before initialize has run, so those calls are
        // dropped.
        if (!AnalyticsManager.isInitialized()) {
            Log.e("Xplode.Analytics", "Tried to access uninitialized analytics.");
            return;
        }

        HashMap<String, String> attributes = new HashMap<>();

        // Only an Activity adds the "activity" attribute; any other context sends an empty map.
        if (context instanceof Activity) {
            attributes.put("activity", ((Activity) context).getLocalClassName());
        }

        Analytics.track("__/session/start", attributes, true);

        // This cancels uploads scheduled by earlier endSession calls, so they do not run while the
        // new session is active.
        AnalyticsManager.getInstance().cancelScheduledUploads();
    }


    /**
     * Records the end of the current session and schedules an upload of the stored events.
     */
    public static void endSession(Context context) {
        if (!AnalyticsManager.isInitialized()) {
            Log.e("Xplode.Analytics", "Tried to access uninitialized analytics.");
            return;
        }

        HashMap<String, String> attributes = new HashMap<>();

        if (context instanceof Activity) {
            attributes.put("activity", ((Activity) context).getLocalClassName());
        }

        Analytics.track("__/session/end", attributes, true);

        // Each call schedules its own delayed upload; the next startSession cancels all of them.
        AnalyticsManager.getInstance().scheduleUpload();
    }

    public static void logNetworkError(String eventName, String type, String responseCode, String message) {
        if (!AnalyticsManager.isInitialized()) {
            Log.e("Xplode.Analytics", "Tried to access uninitialized analytics.");
            return;
        }

        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("type", type);
        attributes.put("response_code", responseCode);
        attributes.put("message", message);
        track(eventName, attributes, true);
    }

    public static void logError(String eventName, String type, Exception e) {
        if (!AnalyticsManager.isInitialized()) {
            Log.e("Xplode.Analytics", "Tried to access uninitialized analytics.");
            return;
        }

        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("type", type);
        attributes.put("exception_name", e.getClass().getSimpleName());
        // e must not be null; a null message is stored as a null attribute value.
        attributes.put("exception_message", e.getMessage());
        track(eventName, attributes, true);
    }

    /**
     * Tells the analytics manager that an event has occurred.
     *
     * @param eventName A string representing the name of this event. Internal event names are
     *                  prefixed with "__/" if they lack it; custom event names must match
     *                  ^[a-zA-Z0-9]+[\/_\-a-zA-Z0-9\:]*$ and are recorded under "__custom-event/".
     * @param attributes A map of key value pairs representing any associated information about this
     *                   event.
     * @param xpSpecific Boolean to indicate whether this is an internal event or something that
     *                   happened inside the host application
     */
    public static void track(final String eventName, final Map attributes, final boolean xpSpecific) {
        if (!AnalyticsManager.isInitialized()) {
            Log.e("Xplode.Analytics", "Tried to access uninitialized analytics.");
            return;
        }

        // A null eventName throws when it is matched below.
        final AnalyticsManager manager = AnalyticsManager.getInstance();

        // internal events that lack the "__/" prefix get it added
        final String eventNameToUse = (xpSpecific && !eventName.matches("^__\\/[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$"))?
                "__/" + eventName : eventName;

        // double check event name format
        if (xpSpecific && eventNameToUse.matches("^__\\/[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$")
                || eventNameToUse.matches("^[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$")) {
            // custom events are recorded under the __custom-event/ prefix
            final String recordedName = !xpSpecific ? "__custom-event/" + eventNameToUse : eventNameToUse;
            // The timestamp is taken at tracking time. Example: internal "click" is recorded as
            // "__/click", and custom "click" as "__custom-event/click".
            manager.track(System.currentTimeMillis(), recordedName, attributes);
        } else {
            // Invalid names are logged and dropped. Example: internal "a b" becomes "__/a b",
            // fails the pattern and is not recorded.
            Log.i("Xplode.Analytics", "Invalid event name: " + eventNameToUse +
                    ". Please check that event name complies with this regular expression " +
                    (xpSpecific? "^__\\/[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$" : "^[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$"));
        }
    }
}
