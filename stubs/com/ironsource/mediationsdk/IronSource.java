// Stand-in for IronSource LevelPlay: the static IronSource API. Everything answers on the main looper
// through the listeners the code set: a load makes an ad ready, a show reports it opened, shown
// (rewarded: the reward) and then closed. The stand-in ads earn nothing, so no impression data is sent.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

public final class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL,
        BANNER
    }

    private static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<>();
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;
    private static String userId;

    private IronSource() {
    }

    /**
     * The arguments are ignored and init always completes, while the real SDK needs a valid app
     * key.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        main().post(() -> {
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    // No advertising id is known to the stand-in.
    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    /**
     * These three do nothing here, while the real SDK uses them to follow network state and the
     * activity's lifecycle.
     */
    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    // Interstitial

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        main().post(() -> {
            interstitialReady = true;
            if (interstitialListener != null) {
                interstitialListener.onAdReady(new AdInfo());
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Nothing appears on screen: onAdClosed is posted right after the show callbacks, while the
     * real SDK reports it only once the user closes the ad.
     */
    public static void showInterstitial() {
        LevelPlayInterstitialListener listener = interstitialListener;
        if (!interstitialReady) {
            main().post(() -> {
                if (listener != null) {
                    listener.onAdShowFailed(new IronSourceError(0, "no interstitial loaded"), null);
                }
            });
            return;
        }
        interstitialReady = false;
        AdInfo info = new AdInfo();
        main().post(() -> {
            if (listener != null) {
                listener.onAdOpened(info);
                listener.onAdShowSucceeded(info);
            }
        });
        main().post(() -> {
            if (listener != null) {
                listener.onAdClosed(info);
            }
        });
    }

    // Rewarded video

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo() {
        main().post(() -> {
            rewardedVideoAvailable = true;
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onAdAvailable(new AdInfo());
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /**
     * As with interstitials, nothing is shown, and the reward and close follow at once rather than
     * after the user watches the ad.
     */
    public static void showRewardedVideo() {
        LevelPlayRewardedVideoListener listener = rewardedVideoListener;
        if (!rewardedVideoAvailable) {
            main().post(() -> {
                if (listener != null) {
                    listener.onAdShowFailed(new IronSourceError(0, "no rewarded video loaded"), null);
                }
            });
            return;
        }
        rewardedVideoAvailable = false;
        AdInfo info = new AdInfo();
        main().post(() -> {
            if (listener != null) {
                listener.onAdOpened(info);
            }
        });
        main().post(() -> {
            if (listener != null) {
                listener.onAdRewarded(new Placement(), info);
                listener.onAdClosed(info);
            }
        });
    }

    // Banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * This never reports onAdLoadFailed, while the real SDK fails a load when no ad fills the
     * banner.
     */
    public static void loadBanner(IronSourceBannerLayout banner) {
        main().post(() -> {
            if (banner != null && !banner.isDestroyed() && banner.getLevelPlayBannerListener() != null) {
                banner.getLevelPlayBannerListener().onAdLoaded(new AdInfo());
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroy();
        }
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
}
