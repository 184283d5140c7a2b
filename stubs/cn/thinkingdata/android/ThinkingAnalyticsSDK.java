// Stand-in for ThinkingData's Android SDK (ThinkingAnalyticsSDK, 2.8-era API): only the members this project calls.
// Tracked events and user properties are kept in memory (readable through getTrackedEvents / getUserProperties);
// nothing is sent anywhere.
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ThinkingAnalyticsSDK {

    public enum AutoTrackEventType {
        APP_START, APP_END, APP_INSTALL, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    /** One tracked event as it would have been sent. */
    public static final class Event {
        public final String name;
        public final JSONObject properties;
        public final String accountId;
        public final long time;

        Event(String name, JSONObject properties, String accountId, long time) {
            this.name = name;
            this.properties = properties;
            this.accountId = accountId;
            this.time = time;
        }
    }

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static boolean trackLog;
    private static long timeOffset;

    private final TDConfig config;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private final JSONObject userProperties = new JSONObject();
    private final List<AutoTrackEventType> autoTrackTypes = new ArrayList<>();
    private DynamicSuperPropertiesTracker dynamicTracker;
    private String accountId;
    private int thirdPartySharing;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public void track(String eventName, JSONObject properties) {
        // Only the dynamic super properties and then the event's own, which win on a clash, are
        // merged; the library also adds its preset device and app fields.
        JSONObject merged = new JSONObject();
        try {
            if (dynamicTracker != null) {
                copy(dynamicTracker.getDynamicSuperProperties(), merged);
            }
            copy(properties, merged);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        events.add(new Event(eventName, merged, accountId, System.currentTimeMillis() + timeOffset));
        if (trackLog) {
            Log.i("ThinkingAnalytics", "track " + eventName + " " + merged);
        }
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void user_setOnce(JSONObject properties) {
        if (properties == null) return;
        synchronized (userProperties) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!userProperties.has(key)) {
                    try {
                        userProperties.put(key, properties.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void user_set(JSONObject properties) {
        synchronized (userProperties) {
            try {
                copy(properties, userProperties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getTimeString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(config.defaultTimeZone);
        return format.format(date);
    }

    /**
     * The types are only stored; the library would pass its distinct id to the selected
     * third-party SDKs.
     */
    public void enableThirdPartySharing(int types) {
        this.thirdPartySharing = types;
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        // The list is only recorded, so no start, end or install events are tracked, which the
        // library would track itself.
        autoTrackTypes.clear();
        autoTrackTypes.addAll(types);
    }

    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        this.dynamicTracker = tracker;
    }

    /** The events tracked so far, oldest first. */
    public List<Event> getTrackedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The user properties set so far. */
    public JSONObject getUserProperties() {
        return userProperties;
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        if (from == null) return;
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
