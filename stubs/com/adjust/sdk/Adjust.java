// Stand-in for the Adjust Android SDK (v4 API): only the members this project calls.
// There is no attribution server here: getAttribution() stays null until deliverAttribution() hands one in.
// Tracked events and ad revenues are kept in memory (getTrackedEvents / getTrackedAdRevenues).
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {
    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    private static boolean resumed;
    private static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    private static final List<AdjustAdRevenue> adRevenues = Collections.synchronizedList(new ArrayList<AdjustAdRevenue>());

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    /** The attribution answer as the attribution server would give it: kept, and passed to the registered listener on the main thread. */
    public static void deliverAttribution(final AdjustAttribution newAttribution) {
        attribution = newAttribution;
        final AdjustConfig current = config;
        if (current != null && current.onAttributionChangedListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onAttributionChangedListener.onAttributionChanged(newAttribution);
                }
            });
        }
    }

    public static void onResume() {
        // Only a flag changes; the library would start or count a session here.
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        // Kept even before onCreate, where the library logs an error and drops the event.
        events.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static List<AdjustAdRevenue> getTrackedAdRevenues() {
        synchronized (adRevenues) {
            return new ArrayList<>(adRevenues);
        }
    }
}
