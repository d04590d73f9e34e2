/*
 * Keeps the current session and decides when it must be renewed and registered with the server.
 * getSession reuses the session while it has been touched within the last ten seconds. Otherwise
 * it resumes or creates one through createSession and attaches the advertising id. When the
 * session is new, the id changed or no server time is known, it sends a SessionRequest and blocks
 * for the reply. The session id and last-activity time persist in shared preferences under lsid
 * and lsts, which is how a restart within ten seconds resumes the old id.
 */
package com.quaderia.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.SessionRequest;
import com.quaderia.sdk.internal.utils.DateUtils;
import com.quaderia.sdk.internal.utils.DeviceIdentifiers;
import com.quaderia.sdk.internal.utils.DeviceInfo;
import com.quaderia.sdk.internal.utils.HashUtils;
import com.quaderia.sdk.internal.utils.SystemChecks;
import com.quaderia.sdk.internal.utils.ads.AdvertisingIdHelper;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

public final class SessionManager
{

    /**
     * forceRefresh starts false. While it is true, getSession keeps an existing session however
     * long it has been idle.
     */
    public SessionManager()
    {
        forceRefresh = false;
    }

    /**
     * Synchronized, so concurrent callers wait while one of them blocks on the session request.
     * Returns null when that request yields no server time.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public final synchronized Session getSession()
    {
        boolean sessionValid = true;
        long currentTimeInMillis = System.currentTimeMillis();
        // Example: a session touched at t=1000 ms is kept by a call at t=11000, since 1000+10000
        // >= 11000. A call at t=11001 replaces it.
        if(session != null && (session.lastActiveTime + 10000L >= currentTimeInMillis || forceRefresh))
        {
            session.lastActiveTime = System.currentTimeMillis();
            // Saving lsts on every touch lets createSession resume this id after a process restart
            // within ten seconds.
            PreferencesHolder.getPreferences(XplodeSdk.getContext()).edit().putLong("lsts", session.lastActiveTime).apply();
        } else
        {
            session = createSession();
            String advertisingId = AdvertisingIdHelper.getAdvertisingId(XplodeSdk.getContext());
            boolean adTrackingLimited = AdvertisingIdHelper.isLimitAdTrackingEnabled(XplodeSdk.getContext());
            // The two marker strings mean the helper could not read the id. In that case the
            // session carries a null id with tracking not limited.
            if(!advertisingId.equals("ADVERTISING_ID_IO_ERROR") && !advertisingId.equals("ADVERTISING_ID_NOT_AVAILABLE"))
                session.setAdvertisingId(advertisingId, adTrackingLimited);
            else
                session.setAdvertisingId(null, false);

            advertisingId = session.advertisingId;
            String idfa = PreferencesHolder.getPreferences(XplodeSdk.getContext()).getString("idfa", null);
            boolean idfaUpdated = false;
            // idfaUpdated is true only when a non-empty id differs from the stored one, including
            // when nothing was stored. A null id never overwrites the stored value.
            if(!TextUtils.isEmpty(advertisingId) && (TextUtils.isEmpty(idfa) || !advertisingId.equals(idfa)))
                idfaUpdated = true;

            if(idfaUpdated)
            {
                SharedPreferences.Editor editor = PreferencesHolder.getPreferences(XplodeSdk.getContext()).edit();
                editor.putString("idfa", session.advertisingId);
                editor.apply();
            }
            Session currentSession = session;
            // A resumed session with a known server time and an unchanged advertising id only
            // calls completeSessionDependency on the queue. Any other case sends a SessionRequest.
            if(!currentSession.newSession && DeviceInfo.getInstance().getServerDateTime() != null && !idfaUpdated)
                RequestQueue.getInstance().completeSessionDependency();
            else
            {
                // The check below skips hardware identifiers when an advertising id is available,
                // unless now is both strictly after endDate and strictly before startDate. Within
                // that window, or without an advertising id, the identifiers are gathered.
                Date now = DateUtils.toDate(System.currentTimeMillis());
                Date startDate = DateUtils.dateOf(7, 1);
                Date endDate = DateUtils.dateOf(0, 31);
                String macAddress;
                String uniqueDevId;
                // Hardware identifiers are not collected when an advertising id can be used within this period
                if(AdvertisingIdHelper.isAdvertisingIdAvailable(XplodeSdk.getContext()) && (!now.after(endDate) || !now.before(startDate)))
                {
                    uniqueDevId = null;
                    macAddress = null;
                } else
                {
                    DeviceIdentifiers deviceidinfo = DeviceIdentifiers.getInstance();
                    Context context = XplodeSdk.getContext();
                    if(deviceidinfo.macAddress == null)
                    {
                        // The result is cached in DeviceIdentifiers. An empty string records that
                        // the lookup was tried and failed, so it is not repeated, and it is sent
                        // as null.
                        if(context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED)
                        {
                            WifiManager wifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                            if(wifimanager != null)
                            {
                                WifiInfo wifiinfo = wifimanager.getConnectionInfo();
                                if(wifiinfo != null)
                                    deviceidinfo.macAddress = wifiinfo.getMacAddress();
                                else
                                    deviceidinfo.macAddress = "";
                            } else
                            {
                                deviceidinfo.macAddress = "";
                            }
                        } else
                        {
                            deviceidinfo.macAddress = "";
                        }
                    }
                    // trim makes an address that is only whitespace count as blank, so it is sent
                    // as null as well.
                    macAddress = deviceidinfo.macAddress != null && deviceidinfo.macAddress.trim().length() != 0 ? deviceidinfo.macAddress : null;
                    DeviceIdentifiers deviceidinfo2 = DeviceIdentifiers.getInstance();
                    Context context2 = XplodeSdk.getContext();
                    // Computed once and cached in DeviceIdentifiers: ANDROID_ID concatenated with
                    // the build serial is hashed. A null ANDROID_ID enters the hash as the text
                    // null.
                    if(deviceidinfo2.uniqueDeviceId == null)
                    {
                        String uniqueID = Settings.Secure.getString(context2.getContentResolver(), Settings.Secure.ANDROID_ID);
                        deviceidinfo2.uniqueDeviceId = HashUtils.hash(uniqueID + Build.SERIAL);
                    }
                    uniqueDevId = deviceidinfo2.uniqueDeviceId;
                }
                // cache_hash is whatever the last session response stored, or null on first run.
                // The response below replaces it.
                String cacheHash = PreferencesHolder.getPreferences(XplodeSdk.getContext()).getString("cache_hash", null);
                String sessionAdvertisingId = currentSession.advertisingId;
                boolean sessionAdTrackingLimited = currentSession.adTrackingLimited;
                String sessionId = currentSession.sessionId;
                DeviceIdentifiers deviceidinfo3 = DeviceIdentifiers.getInstance();
                // Root status is worked out once and cached. test-keys in the build tags, or a hit
                // from isRootDetected, counts as rooted at once. Otherwise the su check command
                // decides, and a non-null result means rooted.
                if(deviceidinfo3.rooted == null)
                {
                    String buildTags = Build.TAGS;
                    boolean rootFound;
                    if(!(buildTags != null && buildTags.contains("test-keys")) && !SystemChecks.isRootDetected())
                    {
                        new SystemChecks.ShellExecutor((byte) 0);
                        if(SystemChecks.ShellExecutor.execute(SystemChecks.ShellExecutor.ShellCommand.check_su_binary) == null)
                            rootFound = false;
                        else
                            rootFound = true;
                    } else
                    {
                        rootFound = true;
                    }
                    deviceidinfo3.rooted = rootFound;
                }
                boolean rooted = deviceidinfo3.rooted;
                SessionRequest sessionRequest = new SessionRequest(sessionAdvertisingId, sessionAdTrackingLimited, uniqueDevId, macAddress, sessionId, rooted, cacheHash);
                RequestQueue.getInstance().enqueue(sessionRequest);
                // Blocks the calling thread, with this object's lock held, until the request
                // finishes. A null result marks the registration as failed.
                String serverDateTime = (String)sessionRequest.awaitResult();
                // These values are written even when the request failed, taking whatever the
                // request holds then. XplodeSdk.sessionAvailable later reads cache_flush to decide
                // whether to flush caches.
                SharedPreferences.Editor editor1 = PreferencesHolder.getPreferences(XplodeSdk.getContext()).edit();
                editor1.putString("cache_hash", sessionRequest.cacheHash);
                editor1.putBoolean("cache_flush", sessionRequest.cacheFlush);
                editor1.commit();
                if(serverDateTime == null)
                    sessionValid = false;
                else
                    DeviceInfo.getInstance().setServerDateTime(serverDateTime);
            }
            // Only a failed request reaches here with sessionValid false. Clearing the field makes
            // the next call create a session again instead of reusing this one.
            if(!sessionValid)
            {
                session = null;
                return null;
            }
        }
        return session;
    }

    /**
     * The session as it stands, without touching, creating or registering one. Request runners
     * call this; it takes no lock, since getSession holds the lock while it waits on a session
     * request.
     */
    public final Session currentSession()
    {
        return session;
    }

    /**
     * Clears the field first. It then resumes the stored lsid only if lsts is set and lies within
     * ten seconds of now, in either direction; otherwise it generates and stores a new id. lsts is
     * set to now in both cases. Example: lsts 50000 with now 58000 resumes (8000 <= 10000), while
     * now 61000 starts a new session.
     */
    private synchronized Session createSession()
    {
        session = null;
        SharedPreferences sharedpreferences = PreferencesHolder.getPreferences(XplodeSdk.getContext());
        long lastSessionTimestamp = sharedpreferences.getLong("lsts", 0L);
        String sessionId = sharedpreferences.getString("lsid", null);
        long sessionTimestamp = System.currentTimeMillis();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong("lsts", sessionTimestamp);
        Session result;
        if(sessionId != null && lastSessionTimestamp != 0L && Math.abs(sessionTimestamp - lastSessionTimestamp) <= 10000L)
        {
            result = new Session(sessionId, false);
        } else
        {
            String.format("Previous session time %d expired, starting new session...", new Object[] {
                Long.valueOf(lastSessionTimestamp)
            });
            sessionId = generateSessionId();
            result = new Session(sessionId, true);
            editor.putString("lsid", result.sessionId);
        }
        editor.apply();
        return result;
    }

    /**
     * Builds 16 bytes and encodes them with HashUtils into the id string. The first 8 are the
     * first half of the MD5 digest of the current time in milliseconds, or 8 random bytes if MD5
     * is unavailable. The last 8 are always random.
     */
    private static String generateSessionId()
    {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            buffer.putLong(System.currentTimeMillis());
            messagedigest.update(buffer.array(), 0, 8);
            // Rewinding makes the digest overwrite the raw timestamp, so the time itself does not
            // appear in the id.
            buffer.rewind();
            buffer.put(messagedigest.digest(), 0, 8);
        }
        catch(NoSuchAlgorithmException e)
        {
            buffer.put(randomBytes());
        }
        buffer.put(randomBytes());
        return HashUtils.encode(buffer.array());
    }

    private static byte[] randomBytes()
    {
        byte randombytes[] = new byte[8];
        random.nextBytes(randombytes);
        return randombytes;
    }

    /**
     * The current session or null. It is written only under this object's lock, and currentSession
     * reads it without the lock.
     */
    private Session session;
    public boolean forceRefresh;
    /**
     * One SecureRandom shared by all id generations.
     */
    private static final Random random = new SecureRandom();

}
