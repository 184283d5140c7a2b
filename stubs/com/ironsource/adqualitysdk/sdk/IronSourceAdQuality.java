// Stand-in for IronSource Ad Quality: IronSourceAdQuality. initialize() succeeds on the main looper.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    /**
     * The context and app key are ignored, and no key is checked.
     */
    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        ISAdQualityInitListener listener = config == null ? null : config.getAdQualityInitListener();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::adQualitySdkInitSuccess);
        }
    }
}
