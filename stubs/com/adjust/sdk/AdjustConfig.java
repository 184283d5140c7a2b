// Stand-in for the Adjust Android SDK (v4 API): only the members this project calls.
package com.adjust.sdk;

import android.content.Context;

/**
 * Checks nothing, and logs start at SUPRESS where Adjust's default is INFO.
 */
public class AdjustConfig {
    final Context context;
    final String appToken;
    final String environment;
    long[] appSecret;
    LogLevel logLevel = LogLevel.SUPRESS;
    OnAttributionChangedListener onAttributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecret = new long[] {secretId, info1, info2, info3, info4};
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }
}
