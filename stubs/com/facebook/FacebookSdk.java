// Stand-in for the Facebook Android SDK: only the members this project calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;
    private static Context applicationContext;

    public interface InitializeCallback {
        void onInitialized();
    }

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    public static synchronized void sdkInitialize(Context context, InitializeCallback callback) {
        if (!initialized) {
            // Only the application context is stored; the SDK's own setup, such as reading the app
            // ID, does not happen here.
            applicationContext = context.getApplicationContext();
            initialized = true;
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
