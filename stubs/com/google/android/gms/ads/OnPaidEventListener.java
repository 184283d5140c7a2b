// Stand-in for Google Mobile Ads: OnPaidEventListener. The stand-in ads earn nothing, so it is only kept.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
