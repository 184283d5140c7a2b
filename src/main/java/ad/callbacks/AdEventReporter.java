/*
 * Forwards each ad lifecycle event from the pool to AdLoaderManager.reportAdEvent with a matching
 * AdTracker event type, tagged with the placement this reporter was built for. Show, show-failure
 * and close events also notify the shared static AdsManager.callBack when it is set, with the
 * placement turned into a code by AdTypeMapper.codeFor. Most of those branches then ask AdsManager
 * to dismiss its loading state. Which callback fires is decided by matching the ad type string
 * against a fixed set of decoded type names.
 */
package ad.callbacks;

import analytics.AdTracker;

import com.example.ad_lib.sdk.WCommercialSDKCallBack;

import ad.pool.AdCallbackListener;
import ad.pool.AdNetworkBase;
import strings.StringDecoder;

/** AdCallbackListener delegating each pool-ad event to analytics + WCommercialSDK callbacks. */
public final class AdEventReporter implements AdCallbackListener {

    /**
     * Placement fixed at construction. It is the second argument of every report and the key
     * passed to AdTypeMapper.codeFor, and load events also send it in place of an ad type.
     */
    public final String placement;

    public AdEventReporter(String placement) {
        this.placement = placement;
    }

    @Override
    public void onLoadStarted() {
        // No ad type is known before loading, so the placement fills both the type and placement
        // slots; price, code and message are null.
        AdLoaderManager.reportAdEvent(placement, placement, AdTracker.EventType.REQUEST, null, null, null);
    }

    @Override
    public void onAdDismissed(String type) {
        // A dismissal is reported as an IMPRESSION event under the given type, with no SDK
        // callback.
        AdLoaderManager.reportAdEvent(type, placement, AdTracker.EventType.IMPRESSION, null, null, null);
    }

    @Override
    public void onAdImpression(String type) {
        // A null type produces no report and no callback, since the switch needs its hash code.
        if (type == null) return;
        // Ad types are matched by hash code first, then against the decoded type string.
        switch (type.hashCode()) {
            // The equals check after a hash match keeps a different string with a colliding hash
            // code out of this branch; on a mismatch nothing at all happens.
            case -2130463047: {
                if (!type.equals(StringDecoder.decode("", ""))) {
                    break;
                }
                // The callback is read once into a local so the null check and the call see the
                // same value; the SDK is notified before the SHOW report.
                WCommercialSDKCallBack callBack = AdsManager.callBack;
                if (callBack != null) {
                    callBack.onInterstitialShow(AdTypeMapper.codeFor(placement));
                }
                AdLoaderManager.reportAdEvent(type, placement, AdTracker.EventType.SHOW, null, null, null);
                AdsManager.postDismissLoading();
                break;
            }
            case -1999289321: {
                if (!type.equals(StringDecoder.decode("", ""))) {
                    break;
                }
                AdLoaderManager.reportAdEvent(type, placement, AdTracker.EventType.SHOW, null, null, null);
                AdsManager.postDismissLoading();
                break;
            }
            case -1880997073: {
                if (!type.equals(StringDecoder.decode("", ""))) {
                    break;
                }
                WCommercialSDKCallBack callBack = AdsManager.callBack;
                if (callBack != null) {
                    callBack.onRewardVideoShow(AdTypeMapper.codeFor(placement));
                }
                AdLoaderManager.reportAdEvent(type, placement, AdTracker.EventType.SHOW, null, null, null);
                AdsManager.postDismissLoading();
                break;
            }
            case -1842536857: {
                if (!type.equals(StringDecoder.decode("", ""))) {
                    break;
                }
                AdLoaderManager.reportAdEvent(type, placement, AdTracker.EventType.SHOW, null, null, null);
                AdsManager.postDismissLoading();
                break;
            }
            // This type only notifies the callback and dismisses loading; it sends no SHOW report.
            case 1951953708: {
                if (!type.equals(StringDecoder.decode("", ""))) {
                    break;
                }
                WCommercialSDKCallBack callBack = AdsManager.callBack;
                if (callBack != null) {
                    callBack.onBannerShow();
                }
                AdsManager.postDismissLoading();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAdLoaded(AdNetworkBase adNetworkBase, Float price) {
        // The loaded network object is not used; only the price is reported, as a PRICE event.
        AdLoaderManager.reportAdEvent(placement, placement, AdTracker.EventType.PRICE, price, null, null);
    }

    @Override
    public void onAdLoadFailed(Integer code, String message, Float price) {
        // A load failure yields two reports with identical arguments, BID_RESULT first and then
        // BID_PRICE.
        AdLoaderManager.reportAdEvent(placement, placement, AdTracker.EventType.BID_RESULT, price, code, message);
        AdLoaderManager.reportAdEvent(placement, placement, AdTracker.EventType.BID_PRICE, price, code, message);
    }

    @Override
    public void onAdShowFailed(Integer code, String message, String type) {
        // FAILURE is reported before the null check, so a null type is still reported even though
        // no callback fires.
        AdLoaderManager.reportAdEvent(type, placement, AdTracker.EventType.FAILURE, null, code, message);
        if (type == null) return;
        switch (type.hashCode()) {
            case -2130463047: {
                if (!type.equals(StringDecoder.decode("", ""))) {
                    break;
                }
                WCommercialSDKCallBack callBack = AdsManager.callBack;
                if (callBack != null) {
                    callBack.onInterstitialShowFail(message,
                            AdTypeMapper.codeFor(placement));
                }
                AdsManager.postDismissLoading();
                break;
            }
            case -1999289321: {
                if (!type.equals(StringDecoder.decode("", ""))) {
                    break;
                }
                AdsManager.postDismissLoading();
                break;
            }
            case -1880997073: {
                if (!type.equals(StringDecoder.decode("", ""))) {
                    break;
                }
                WCommercialSDKCallBack callBack = AdsManager.callBack;
                if (callBack != null) {
                    callBack.onRewardVideoShowFail(message,
                            AdTypeMapper.codeFor(placement));
                }
                AdsManager.postDismissLoading();
                break;
            }
            // This branch passes only the message to the callback and, unlike the other matched
            // types here, does not post the loading dismissal.
            case 1951953708: {
                if (!type.equals(StringDecoder.decode("", ""))) {
                    break;
                }
                WCommercialSDKCallBack callBack = AdsManager.callBack;
                if (callBack != null) {
                    callBack.onBannerShowFail(message);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAdClosed(boolean ifReward, String type) {
        // CLOSE is reported for every type, null included; only the two types matched below get
        // SDK callbacks.
        AdLoaderManager.reportAdEvent(type, placement, AdTracker.EventType.CLOSE, null, null, null);
        if (type == null) return;
        switch (type.hashCode()) {
            case -2130463047: {
                if (!type.equals(StringDecoder.decode("", ""))) {
                    break;
                }
                WCommercialSDKCallBack callBack = AdsManager.callBack;
                if (callBack != null) {
                    callBack.onInterstitialClose(AdTypeMapper.codeFor(placement));
                }
                AdsManager.postDismissLoading();
                break;
            }
            case -1880997073: {
                if (!type.equals(StringDecoder.decode("", ""))) {
                    break;
                }
                WCommercialSDKCallBack callBack = AdsManager.callBack;
                // ifReward picks the callback: true calls onRewardVideoFinish, false calls
                // onRewardVideoClose, and the loading dismissal follows either way.
                if (ifReward) {
                    if (callBack != null) {
                        callBack.onRewardVideoFinish(AdTypeMapper.codeFor(placement));
                    }
                } else {
                    if (callBack != null) {
                        callBack.onRewardVideoClose(AdTypeMapper.codeFor(placement));
                    }
                }
                AdsManager.postDismissLoading();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAdClicked(String type) {
        // Clicks are only reported, with no SDK callback and no null check on type.
        AdLoaderManager.reportAdEvent(type, placement, AdTracker.EventType.CLICK, null, null, null);
    }
}
