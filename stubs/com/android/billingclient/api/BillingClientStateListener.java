// Stand-in for Google Play Billing 6.x: BillingClientStateListener (connection state).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
