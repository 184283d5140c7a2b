/*
 * Wraps Google Play Billing for the SDK. Builder-style setters fix the product ids and options,
 * build() creates the Play client, and every successful connection fetches the purchases of both
 * kinds. Each Play response becomes a PurchaseListener call through emit, which posts to the main
 * thread and queues the call until a listener exists, so events keep their order. Purchases must
 * pass verify before settle acknowledges or consumes them by their configured kind. Failures at
 * any step become onPurchaseError with an ErrorType.
 */
package app.ad.signature

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import app.ad.util.StringDecoder
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import com.android.billingclient.api.BillingClient as PlayBillingClient

/**
 * The SDK's billing layer over Google Play Billing.
 *
 * Built once: ids of each kind, [connect] (the connection starts in [build]), [enableAutoAck] (verified
 * purchases are acknowledged, consumables consumed), [enableRetry] (a transient connection failure is retried a
 * few times). Every purchase is checked with [SignatureVerifier] against the license key before it is
 * acknowledged or reported. Events go to the [PurchaseListener] on the main thread; events raised before
 * [setListener] wait for it.
 */
class BillingClient(private val application: Application, private val licenseKey: String?) : PurchasesUpdatedListener {

    /**
     * Every emit and every retry posts here, so listener calls, the event queue and reconnects all
     * run on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var consumableIds: List<String> = emptyList()
    private var nonConsumableIds: List<String> = emptyList()
    private var subscriptionIds: List<String> = emptyList()
    /**
     * These flags only matter if set before build(): connectOnBuild is read there, while autoAck
     * and retry are read as responses arrive.
     */
    private var connectOnBuild = false
    private var autoAck = false
    private var retry = false
    /**
     * Delayed reconnects made since the last successful setup; reset to 0 when setup returns OK.
     */
    private var retryCount = 0
    /**
     * Keeps product details from being queried again when the connection is re-established.
     */
    private var productsRequested = false
    private var playClient: PlayBillingClient? = null
    private var listener: PurchaseListener? = null
    /**
     * FIFO of events waiting for a listener, touched only on the main thread.
     */
    private val pendingEvents = ArrayList<(PurchaseListener) -> Unit>()
    /**
     * Filled by queryProducts and read by launch and toPurchaseInfo; a product not fetched yet has
     * no entry and cannot be launched.
     */
    private val productDetails = HashMap<String, ProductDetails>()

    // The kind strings PurchaseManager.onProductsFetched tells apart (hidden there as here).
    private val inappKind = StringDecoder.decode("", "")
    /**
     * Both kind strings are passed back unchanged in onProductsFetched, which is how the two
     * product queries are told apart.
     */
    private val subsKind = StringDecoder.decode("", "")

    /**
     * Set the id lists before build(): the product query on the first successful connection uses
     * whatever lists are set then, and skuTypeOf reads them later.
     */
    fun setConsumableIds(ids: List<String>): BillingClient {
        consumableIds = ids
        return this
    }

    fun setNonConsumableIds(ids: List<String>): BillingClient {
        nonConsumableIds = ids
        return this
    }

    fun setSubscriptionIds(ids: List<String>): BillingClient {
        subscriptionIds = ids
        return this
    }

    fun connect(): BillingClient {
        connectOnBuild = true
        return this
    }

    fun enableAutoAck(): BillingClient {
        autoAck = true
        return this
    }

    fun enableRetry(): BillingClient {
        retry = true
        return this
    }

    fun build(): BillingClient {
        // Registers this object as the purchases-updated listener, so results of launched flows
        // arrive at onPurchasesUpdated.
        playClient = PlayBillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()
        if (connectOnBuild) {
            startConnection()
        }
        return this
    }

    fun setListener(listener: PurchaseListener) {
        this.listener = listener
        // Posted rather than run inline, so queued events are delivered on the main thread even
        // when setListener is called from another thread.
        mainHandler.post { deliverPending() }
    }

    fun launchPurchase(activity: Activity, productId: String) {
        launch(activity, productId, null)
    }

    fun launchSubscription(activity: Activity, productId: String) {
        // Uses the first offer of the cached details; if the product's details are missing, launch
        // reports PRODUCT_NOT_EXIST.
        launch(activity, productId, productDetails[productId]?.subscriptionOfferDetails?.firstOrNull()?.offerToken)
    }

    /** Fetches the owned purchases of both kinds again; ends with onPurchasesRestored. */
    fun refreshPurchases() {
        val client = readyClient() ?: return
        // Subscriptions are queried only after one-time products return. If either query fails, it
        // emits an error and never calls next, so no onPurchasesRestored follows; each query first
        // emits its own onPurchasedProductsFetched.
        queryPurchases(client, ProductType.INAPP) { inapp ->
            queryPurchases(client, ProductType.SUBS) { subs ->
                emit { it.onPurchasesRestored(inapp + subs) }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Only PURCHASED purchases that pass verify are settled, and a pending purchase is dropped
        // without an event; a null list with an OK code takes the error branch and maps to ERROR.
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            purchases.forEach { purchase ->
                if (verify(purchase) && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    settle(purchase)
                }
            }
        } else {
            emitError(BillingResponse(errorTypeOf(billingResult.responseCode), billingResult))
        }
    }

    private fun startConnection() {
        playClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val client = playClient ?: return
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    retryCount = 0
                    // Products are requested once per client, while the purchase queries below run
                    // on every successful connection or reconnection, so ownership is refreshed.
                    if (!productsRequested) {
                        productsRequested = true
                        queryProducts(client, PlayBillingClient.ProductType.INAPP, consumableIds + nonConsumableIds, inappKind)
                        queryProducts(client, PlayBillingClient.ProductType.SUBS, subscriptionIds, subsKind)
                    }
                    queryPurchases(client, ProductType.INAPP) {}
                    queryPurchases(client, ProductType.SUBS) {}
                } else if (!isTransient(billingResult.responseCode) || !retryConnection()) {
                    // A non-transient code is reported at once, and a transient one only when
                    // retry is off or retries are used up.
                    emitError(BillingResponse(ErrorType.BILLING_ERROR, billingResult))
                }
            }

            override fun onBillingServiceDisconnected() {
                // A disconnect is retried when retry allows it, whatever caused it.
                if (!retryConnection()) {
                    emitError(BillingResponse(ErrorType.CLIENT_DISCONNECTED, "", BillingResponseCode.SERVICE_DISCONNECTED))
                }
            }
        })
    }

    private fun retryConnection(): Boolean {
        // Example with retry on: failures 1, 2 and 3 schedule reconnects after 1000, 2000 and 3000
        // ms, and the fourth returns false, so the caller emits the error.
        if (!retry || retryCount >= MAX_RETRIES) {
            return false
        }
        retryCount++
        mainHandler.postDelayed({ startConnection() }, RETRY_DELAY_MS * retryCount)
        return true
    }

    private fun isTransient(responseCode: Int): Boolean = when (responseCode) {
        BillingResponseCode.SERVICE_DISCONNECTED,
        BillingResponseCode.SERVICE_TIMEOUT,
        BillingResponseCode.SERVICE_UNAVAILABLE,
        BillingResponseCode.NETWORK_ERROR,
        BillingResponseCode.ERROR -> true
        else -> false
    }

    private fun queryProducts(client: PlayBillingClient, playType: String, ids: List<String>, kind: String) {
        // No request is sent for an empty id list, but the listener still gets an empty result for
        // that kind.
        if (ids.isEmpty()) {
            emit { it.onProductsFetched(kind, emptyList()) }
            return
        }
        val products = ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(playType).build()
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, detailsList ->
            if (result.responseCode != BillingResponseCode.OK) {
                emitError(BillingResponse(ErrorType.BILLING_ERROR, result))
            } else {
                // Each returned product is cached for launching; ids Play does not return are
                // absent from both the list and the cache.
                val infoList = detailsList.map { details ->
                    productDetails[details.productId] = details
                    ProductInfo(details.productId, skuTypeOf(details.productId), details)
                }
                emit { it.onProductsFetched(kind, infoList) }
            }
        }
    }

    private fun queryPurchases(client: PlayBillingClient, type: ProductType, next: (List<PurchaseInfo>) -> Unit) {
        // COMBINED, like INAPP, queries one-time products.
        val playType = if (type == ProductType.SUBS) PlayBillingClient.ProductType.SUBS else PlayBillingClient.ProductType.INAPP
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(playType).build()) { result, purchases ->
            if (result.responseCode != BillingResponseCode.OK) {
                emitError(BillingResponse(ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR, result))
                return@queryPurchasesAsync
            }
            // Unverified purchases are dropped, each with its own error event from verify.
            val verified = purchases.filter { verify(it) }
            val infoList = verified.map { toPurchaseInfo(it) }
            // The fetched list is emitted before any settle, so its isAcknowledged values are from
            // before acknowledgement.
            emit { it.onPurchasedProductsFetched(type, infoList) }
            // With autoAck on, unacknowledged purchases are acknowledged, and consumables are
            // consumed even when already acknowledged, so one left unconsumed is tried again on
            // the next fetch.
            verified.forEach { purchase ->
                if (autoAck && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                    && (!purchase.isAcknowledged || skuTypeOf(productOf(purchase)) == SkuProductType.CONSUMABLE)) {
                    settle(purchase)
                }
            }
            // Called only on success, with the verified list.
            next(infoList)
        }
    }

    private fun launch(activity: Activity, productId: String, offerToken: String?) {
        val client = readyClient() ?: return
        val details = productDetails[productId]
        if (details == null) {
            emitError(BillingResponse(ErrorType.PRODUCT_NOT_EXIST, "", BillingResponseCode.ITEM_UNAVAILABLE))
            return
        }
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        if (offerToken != null) {
            params.setOfferToken(offerToken)
        }
        // Only a launch failure is reported here; the outcome of the flow arrives later in
        // onPurchasesUpdated.
        val result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build())
        if (result.responseCode != BillingResponseCode.OK) {
            emitError(BillingResponse(errorTypeOf(result.responseCode), result))
        }
    }

    /** Acknowledges (consumes, for a consumable) a verified purchase when auto-ack is on, then reports it. */
    private fun settle(purchase: Purchase) {
        val info = toPurchaseInfo(purchase)
        val client = playClient
        // Consumables end in onPurchaseComplete and other kinds in onPurchaseSuccess; with autoAck
        // off, or no client, the event is sent without calling Play.
        if (info.skuProductType == SkuProductType.CONSUMABLE) {
            if (!autoAck || client == null) {
                emit { it.onPurchaseComplete(info) }
                return
            }
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result, _ ->
                if (result.responseCode == BillingResponseCode.OK) {
                    emit { it.onPurchaseComplete(info) }
                } else {
                    emitError(BillingResponse(ErrorType.CONSUME_ERROR, result))
                }
            }
        } else if (!autoAck || client == null || purchase.isAcknowledged) {
            // An already acknowledged purchase is reported as it stands, without a second
            // acknowledge.
            emit { it.onPurchaseSuccess(info) }
        } else {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result ->
                if (result.responseCode == BillingResponseCode.OK) {
                    // The copy carries the acknowledged state, because the Purchase object still
                    // holds the value from before the call.
                    emit { it.onPurchaseSuccess(info.copy(isAcknowledged = true)) }
                } else {
                    emitError(BillingResponse(ErrorType.ACKNOWLEDGE_ERROR, result))
                }
            }
        }
    }

    /** Checks the purchase's signature against the license key; a wrong one is refused with an error. */
    private fun verify(purchase: Purchase): Boolean {
        if (SignatureVerifier.verify(licenseKey, purchase.originalJson, purchase.signature)) {
            return true
        }
        // Every failed check emits its own generic ERROR, so a batch with two bad signatures
        // produces two errors.
        emitError(BillingResponse(ErrorType.ERROR, "", BillingResponseCode.ERROR))
        return false
    }

    private fun readyClient(): PlayBillingClient? {
        val client = playClient
        // Also covers use before build(), when playClient is still null.
        if (client == null || !client.isReady) {
            emitError(BillingResponse(ErrorType.CLIENT_NOT_READY, "", BillingResponseCode.SERVICE_DISCONNECTED))
            return null
        }
        return client
    }

    private fun productOf(purchase: Purchase): String = purchase.products.firstOrNull() ?: ""

    /**
     * The lists are checked in this order, so an id in both subscriptionIds and consumableIds is a
     * SUBSCRIPTION; an id in no list is NON_CONSUMABLE.
     */
    private fun skuTypeOf(productId: String): SkuProductType = when (productId) {
        in subscriptionIds -> SkuProductType.SUBSCRIPTION
        in consumableIds -> SkuProductType.CONSUMABLE
        else -> SkuProductType.NON_CONSUMABLE
    }

    private fun toPurchaseInfo(purchase: Purchase): PurchaseInfo {
        val product = productOf(purchase)
        // Product details are null when the product has not been fetched.
        return PurchaseInfo(product, skuTypeOf(product), productDetails[product], purchase.originalJson,
            purchase.isAcknowledged, purchase.quantity)
    }

    /**
     * Codes not listed here, including OK, SERVICE_TIMEOUT and NETWORK_ERROR, map to ERROR.
     */
    private fun errorTypeOf(responseCode: Int): ErrorType = when (responseCode) {
        BillingResponseCode.USER_CANCELED -> ErrorType.USER_CANCELED
        BillingResponseCode.SERVICE_UNAVAILABLE -> ErrorType.SERVICE_UNAVAILABLE
        BillingResponseCode.BILLING_UNAVAILABLE -> ErrorType.BILLING_UNAVAILABLE
        BillingResponseCode.ITEM_UNAVAILABLE -> ErrorType.ITEM_UNAVAILABLE
        BillingResponseCode.DEVELOPER_ERROR -> ErrorType.DEVELOPER_ERROR
        BillingResponseCode.ITEM_ALREADY_OWNED -> ErrorType.ITEM_ALREADY_OWNED
        BillingResponseCode.ITEM_NOT_OWNED -> ErrorType.ITEM_NOT_OWNED
        BillingResponseCode.SERVICE_DISCONNECTED -> ErrorType.CLIENT_DISCONNECTED
        else -> ErrorType.ERROR
    }

    private fun emitError(response: BillingResponse) {
        emit { it.onPurchaseError(this, response) }
    }

    /** Queues an event on the main thread; it reaches the listener in order, once one is set. */
    private fun emit(event: (PurchaseListener) -> Unit) {
        // Adding and draining happen in the same posted task, so events reach the listener in emit
        // order, from whatever thread they were emitted.
        mainHandler.post {
            pendingEvents.add(event)
            deliverPending()
        }
    }

    private fun deliverPending() {
        // Without a listener the queue is kept, and setListener posts this again to flush it.
        val current = listener ?: return
        while (pendingEvents.isNotEmpty()) {
            // Each event is removed before it runs, so one that throws is not delivered again.
            pendingEvents.removeAt(0)(current)
        }
    }

    companion object {
        private const val MAX_RETRIES = 3
        private const val RETRY_DELAY_MS = 1000L
    }
}
