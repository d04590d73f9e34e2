/*
 * Public entry point and process-wide state of the SDK. initializeWithPlatform keeps one current
 * instance under lock. Its constructor installs the crash handler, subscribes the instance to the
 * bus and queues InitializationTask. The task's session events return to the instance's
 * subscribers, which set initialized, announce InitializedEvent or InitializationFailedEvent, and
 * start loading promotions. The session manager, listener broadcaster, promotion handler and other
 * helpers are static and shared, so they outlive a failed initialization. appContext is set by the
 * constructor, so static methods that use it need an instance to have been constructed first.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quaderia.sdk.SDKNotInitializedException;
import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.ui.session.ActivitySession;
import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.events.SdkEvents;
import com.quaderia.sdk.internal.promo.CacheOrShowTask;
import com.quaderia.sdk.internal.promo.PromotionCache;
import com.quaderia.sdk.internal.promo.PromotionHandler;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.push.EventTracker;
import com.quaderia.sdk.internal.utils.AppUtils;
import com.quaderia.sdk.internal.utils.CrashHandler;
import com.quaderia.sdk.internal.utils.threading.ActionTask;
import com.quaderia.sdk.internal.utils.threading.CacheFlushTask;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class XplodeSdk
{

    /**
     * Sets the static appContext to the application context of whatever context is passed. Both
     * flags start false, so isInitialized stays false until a session arrives.
     */
    private XplodeSdk(Context ctx, String appHandle, String pubAppID, String rPlatform)
    {
        appContext = ctx.getApplicationContext();
        initialized = new AtomicBoolean(false);
        started = new AtomicBoolean(false);
        isPromotionOpen = false;

        // Initialize crash handler
        CrashHandler handler = crashHandler;
        // The previous default handler is saved before being replaced, so CrashHandler can chain
        // to it. The handler is shared, so a later instance finds it installed and keeps that
        // saved handler.
        if(Thread.getDefaultUncaughtExceptionHandler() != handler.exceptionHandler)
        {
            handler.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(handler.exceptionHandler);
        }

        // Register for internal events
        EventBusHolder.getBus().register(this);

        // Run the initialization task
        MainThreadPoster.getInstance().execute(new InitializationTask(this, ctx, appHandle, pubAppID, rPlatform));
    }

    /**
     * Same as initializeWithPlatform with the native platform.
     */
    public static void initialize(Context context, String appHandle, String pubAppID)
    {
        initializeWithPlatform(context, appHandle, pubAppID, "native");
    }

    public static void initializeWithPlatform(Context ctx, String appHandle, String pubAppID, String rPlatform)
    {
        // Any platform other than exactly unity, corona or air, including null, becomes native.
        // Matching is case-sensitive.
        String platform = "native";
        if("unity".equals(rPlatform))
        	platform = "unity";
        if("corona".equals(rPlatform))
        	platform = "corona";
        if("air".equals(rPlatform))
        	platform = "air";
        synchronized(lock)
        {
            // The empty-argument check runs on every call, even after initialization, so empty
            // arguments always throw.
            if(appHandle == null || appHandle.length() == 0 || pubAppID == null || pubAppID.length() == 0)
                throw new SDKNotInitializedException("AppHandle and Secret must not be EMPTY!");

            // Check if instance is not up and running
            if(!isInitialized())
            {
                // An earlier instance that did not initialize stops hearing the bus.
                if(instance != null)
                    EventBusHolder.getBus().unregister(instance);
                // Constructing the instance queues its InitializationTask, so initialization
                // continues after this call returns.
                instance = new XplodeSdk(ctx, appHandle, pubAppID, platform);
                return;
            } else
            {
                // SDK is already initialized - raise the initialized event again
                EventBusHolder.getBus().post(new SdkEvents.InitializedEvent(sessionManager.getSession()));
                return;
            }
        }
    }

    public static XplodeSdk getInstance()
    {
        // Throws until initialize has been called. It can return an instance whose initialization
        // is still running, and it throws again once a failed check has cleared the instance.
        synchronized(lock)
        {
            if(instance == null)
                throw new SDKNotInitializedException("SDK has not been initialized! Call initialize() before use.");
            else
                return instance;
        }
    }

    public static boolean isInitialized()
    {
        boolean flag;
        synchronized(lock)
        {
            // Needs both a current instance and a first available session, so it stays false while
            // InitializationTask is still running.
            flag = instance != null && instance.initialized.get();
        }
        return flag;
    }

    public static void postTask(String s)
    {
        // appContext is null until an instance has been constructed.
        MainThreadPoster.getInstance().execute(new ActionTask(appContext, s));
    }

    public static void showPromotion(Activity activity, String breakpointName)
    {
        // A null or empty name falls back to _default before validation. A null activity throws
        // whatever the name.
        if(TextUtils.isEmpty(breakpointName))
            breakpointName = "_default";
        if(activity == null)
            throw new IllegalArgumentException("Activity argument must not be null!");
        // The pattern allows only letters, digits, underscore, hyphen and colon. Example:
        // promo_1:a is queued, while promo.1 is only logged.
        if((breakpointName != null) && breakpointName.matches("^[a-zA-Z0-9]*[_\\-a-zA-Z0-9\\:]*$"))
            MainThreadPoster.getInstance().execute(new CacheOrShowTask(promotionHandler, activity, breakpointName));
        else
            Log.e("Xplode.PromotionHandler", (new StringBuilder("Tried to show promotion for invalid breakpoint name: ")).append(breakpointName).toString());
    }

    public static boolean isBreakpointCached(String breakpoint) {
        if(breakpoint != null)
        {
            PromotionCache.getInstance();
            // True as soon as a file named after the breakpoint exists in the breakpoints
            // directory, whether or not its settings have expired. A null name gives false.
            if(new File(PromotionCache.getBreakpointsDir(appContext), breakpoint).exists())
                return true;
        }
        return false;
    }

    public static Context getContext()
    {
        return appContext;
    }

    public static PromotionHandler getPromotionHandler()
    {
        return promotionHandler;
    }

    public static SessionManager getSessionManager()
    {
        return sessionManager;
    }

    public static ListenerBroadcaster getListenerBroadcaster()
    {
        return listenerBroadcaster;
    }

    // Event handlers
    @com.squareup.otto.Subscribe
    public final void sessionAvailable(SdkEvents.SessionAvailableEvent sessionAvailableEvent)
    {
        // started is set on the first available session and is never cleared here.
        if (!started.get())
        	started.set(true);
        // getAndSet checks and sets in one atomic step, so two concurrent events cannot both
        // announce initialization.
        if(!initialized.getAndSet(true))
        {
            // If we got this for first time - initialization has completed - raise event
            EventBusHolder.getBus().post(new SdkEvents.InitializedEvent(sessionAvailableEvent.session));
        }
        // cache_flush comes from the last session response. cache_breakpoints defaults to true, so
        // a full load happens unless false has been stored.
        boolean cacheFlush = PreferencesHolder.getPreferences(appContext).getBoolean("cache_flush", false);
        boolean cacheBreakpoints = PreferencesHolder.getPreferences(appContext).getBoolean("cache_breakpoints", true);
        if(cacheFlush)
        {
            // Clearing the flag first makes the flush run once per server request for it. The
            // flush also forces a full reload of breakpoints.
            PreferencesHolder.getPreferences(appContext).edit().putBoolean("cache_flush", false).apply();
            // Cache breakpoints too
            PreferencesHolder.getPreferences(appContext).edit().putBoolean("cache_breakpoints", true).apply();
            MainThreadPoster.getInstance().execute(new CacheFlushTask(appContext));
            cacheBreakpoints = true;
        }
        // enabled gates only loading here. When it is false the flush above still runs, and
        // showPromotion is not affected.
        if(enabled)
        {
            Context context = getContext();
            PromotionHandler promotionhandler = getPromotionHandler();
            if(cacheBreakpoints) // Load all breakpoints
                promotionhandler.loadMultiPromotions(context, null);
            else // Reload only breakpoints that expired or could not be read
            {
                PromotionCache.getInstance();
                String breakpointFiles[] = PromotionCache.getBreakpointsDir(context).list();
                ArrayList expiredBreakpoints = new ArrayList();
                int i = 0;
                do
                {
                    if(i >= breakpointFiles.length)
                        break;
                    String breakpoint = breakpointFiles[i];
                    BreakpointSettings settings = PromotionCache.loadBreakpointSettings(context, breakpoint);
                    // A breakpoint is deleted and queued for reload when its settings cannot be
                    // read or its expiration time is past. Example: with expirationTime 5000, now
                    // 5001 counts as expired and now 5000 does not.
                    if(settings == null || System.currentTimeMillis() > settings.expirationTime)
                    {
                        (new File(PromotionCache.getBreakpointsDir(context), breakpoint)).delete();
                        expiredBreakpoints.add(breakpoint);
                    }
                    i++;
                } while(true);
                if(expiredBreakpoints.size() > 0)
                {
                    // Each expired breakpoint is requested with a count of 1. When nothing has
                    // expired, no load is started.
                    HashMap reloadCounts = new HashMap();
                    int j = 0;
                    while(j < expiredBreakpoints.size())
                    {
                        reloadCounts.put(expiredBreakpoints.get(j), Integer.valueOf(1));
                        j++;
                    }
                    promotionhandler.loadMultiPromotions(context, reloadCounts);
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public final void sessionUnavailable(SdkEvents.SessionUnavailableEvent sessionUnavailableEvent)
    {
        // Only a success sets initialized, so a failure leaves isInitialized false and a later
        // success still posts InitializedEvent. After a success, a later unavailable event posts
        // no InitializationFailedEvent.
        if(!initialized.get())
            EventBusHolder.getBus().post(new SdkEvents.InitializationFailedEvent());
    }

    @com.squareup.otto.Subscribe
    public final void promotionOpen(PromotionEvents.PromotionShownEvent promotionShownEvent)
    {
        // A single flag for the whole SDK, driven by the last shown or closed event, and not tied
        // to any particular activity.
        isPromotionOpen = true;
    }

    @com.squareup.otto.Subscribe
    public final void promotionClose(PromotionEvents.PromotionClosedEvent promotionClosedEvent)
    {
        isPromotionOpen = false;
    }

    // Public API methods
    public static void addListener(XplodeListener listener)
    {
        ListenerBroadcaster listenerbroadcaster = getListenerBroadcaster();
        // Appends under the list's own lock. No duplicate check is made.
        synchronized(listenerbroadcaster.listeners){
            listenerbroadcaster.listeners.add(listener);
       }
    }

    public static void removeListener(XplodeListener listener)
    {
        ListenerBroadcaster listenerbroadcaster = getListenerBroadcaster();
        synchronized(listenerbroadcaster.listeners)
        {
            Iterator iterator = listenerbroadcaster.listeners.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                // Compares by identity rather than equals, and removes every copy of the listener.
                if(iterator.next() == listener)
                    iterator.remove();
            } while(true);
        }
    }

    // Internal members
    public int promotionOrientation = 0;
    /**
     * Set by the first SessionAvailableEvent and never reset here. isInitialized reads it under
     * lock.
     */
    AtomicBoolean initialized;
    AtomicBoolean started;
    public boolean isPromotionOpen;


    // Tools
    static Context appContext;
    /**
     * The current instance. initializeWithPlatform replaces it under lock, and InitializationTask
     * clears it when its checks fail.
     */
    static XplodeSdk instance = null;
    static final Object lock = new Object();
    static boolean enabled = true;
    /**
     * These helpers are created when the class loads, before any instance exists. The broadcaster
     * registers itself on the bus at that point.
     */
    static SessionManager sessionManager = new SessionManager();
    static ListenerBroadcaster listenerBroadcaster = new ListenerBroadcaster();
    static PromotionHandler promotionHandler = new PromotionHandler();
    static ActivitySessionManager promotionRegistry = new ActivitySessionManager();
    static EventTracker eventTracker = new EventTracker();
    static CrashHandler crashHandler = new CrashHandler();
    static AppUtils appUtils = new AppUtils();

    public static AppUtils getAppUtils()
    {
        return appUtils;
    }

    public static void registerActivity(Activity activity) {
        if(activity == null)
            throw new IllegalArgumentException("Activity argument must not be null!");
        Analytics.startSession(activity);
    }

    public static void unregisterActivity(Activity activity) {
        if(activity == null)
            throw new IllegalArgumentException("Activity argument must not be null!");
        Analytics.endSession(activity);
    }

    public static boolean isPromotionShowing(Activity activity)
    {
        if(activity == null)
            throw new IllegalArgumentException("Activity argument must not be null!");
        // True only if the registry has a session for this activity and that session is flagged as
        // showing a promotion.
        ActivitySession activitysession = promotionRegistry.getSession(activity);
        return activitysession != null && activitysession.promotionShowing;
    }

    public static ActivitySessionManager getPromotionRegistry()
    {
        return promotionRegistry;
    }

    public static EventTracker getEventTracker() {
        return eventTracker;
    }

    public static void trackEvent(String event, Map params) {
        Analytics.track(event, params, false);
    }

    public static boolean isActivityRegistered(Activity activity) {
        if(activity == null)
            throw new IllegalArgumentException("Activity argument must not be null!");
        // Registered means the sessions map holds a non-null entry under the key keyFor builds for
        // the activity.
        return promotionRegistry.sessions.get(ActivitySessionManager.keyFor(activity)) != null;
    }

    public static void refreshPromotions()
    {
        // Only cancels pending promotion requests in the handler. Nothing is reloaded here.
        promotionHandler.cancelPendingRequests();
    }

    public static void setEnabled(boolean enabled)
    {
        // Takes effect the next time a session becomes available and sessionAvailable decides
        // whether to load promotions.
        XplodeSdk.enabled = enabled;
    }

}
