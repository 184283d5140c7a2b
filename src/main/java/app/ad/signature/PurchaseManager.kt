/*
 * Wraps a billing client in a single shared object: initialize builds the client from a GpConfig
 * and registers a listener, and only after that do purchase, subscribe and refreshPurchases reach
 * the client. Listener callbacks fill the shared lists and maps, persist owned products as
 * PrefStore flags, forward events to AdsManager.callBack, and send revenue to analytics and
 * Adjust. currentProductId is set when a flow starts, so later error callbacks can be tied to that
 * product. After each launch, validateProductList checks the running application against
 * AdsManager.foolPackages and throws when none of them match.
 */
package app.ad.signature

import ad.callbacks.AdsManager
import analytics.AnalyticsHelper
import analytics.Logger
import analytics.PrefStore
import analytics.ToastUtils
import android.app.Activity
import android.app.Application
import android.text.TextUtils
import app.ad.util.StringDecoder
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * All state lives in this object and is changed by both the public methods and the listener
 * callbacks, with no locking anywhere in this code.
 */
object PurchaseManager {

    /**
     * Becomes true only as the last step of a full initialize; it guards the lateinit client,
     * which throws UninitializedPropertyAccessException if read before it is assigned.
     */
    var initialized = false
    lateinit var client: BillingClient
    /**
     * Holds the product from the latest purchase or subscribe call and is never cleared here, so
     * an error callback reports whichever product was launched last.
     */
    var currentProductId: String? = null
    /**
     * Holds acknowledged in-app purchases from a fetch, plus non-consumable successes, which are
     * added only if no entry with the same product already exists.
     */
    val productDetailsList = ArrayList<PurchaseInfo>()
    /**
     * Holds acknowledged subscriptions from a SUBS fetch, plus subscription successes without
     * duplicates; isNonConsumablePurchased reads from it.
     */
    val subscriptionPurchases = ArrayList<PurchaseInfo>()
    /**
     * Product listings from onProductsFetched for both accepted type strings; items are appended
     * on every fetch and the list is never cleared.
     */
    val nonConsumablePurchases = ArrayList<ProductInfo>()
    /**
     * Maps product id to the configured dollar price; keys are the untrimmed productId, while the
     * id lists passed to the client hold trimmed ids.
     */
    val priceMap = HashMap<String, String>()
    /**
     * Records which of the two product-type fetches have completed; the products callback fires
     * only after both keys are true.
     */
    val fetchStatus = HashMap<String, Boolean>()

    /**
     * Returns quietly when foolPackages is null. Otherwise at least one trimmed entry must make
     * FoolTools.isYou return true for the application, or an IllegalArgumentException is thrown.
     * An empty list has no match and therefore throws. Because purchase and subscribe call this
     * after launching, the exception reaches their callers after the flow has already started.
     */
    fun validateProductList() {
        val foolPackages = AdsManager.foolPackages
        if (foolPackages != null) {
            var foundValidPackage = false
            for (packageName in foolPackages) {
                if (FoolTools.isYou(AdsManager.application, packageName.trim())) {
                    foundValidPackage = true
                    break
                }
            }
            if (!foundValidPackage) {
                throw  IllegalArgumentException(StringDecoder.decode("",""))
            }else{
                val log = StringDecoder.decode("","")
                Logger.log(log)
            }
        }
    }

    /**
     * Asks the billing client to refresh its state once initialized.
     */
    fun refreshPurchases() {
        // Without this guard, a call made before initialize would read the unassigned lateinit
        // client.
        if (initialized) {
            client.refreshPurchases()
        }
    }

    fun initialize(application: Application, config: GpConfig?) {
        // A null config logs and returns with initialized still false, so a later call that has a
        // config can still complete setup.
        if (config == null) {
            Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", ""))
            return
        }
        // Repeated calls after success return early, so the client and listener are built only
        // once.
        if (initialized) {
            return
        }
        // When purchases are not needed, no client is built and initialized stays false, so
        // purchase and subscribe take their failure branch.
        if (!config.isNeedPurchase) {
            Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", ""))
            return
        }
        // Each of the three config lists is optional; a null list produces an empty id list, and
        // the client is still built.
        val consumableIds = ArrayList<String>()
        config.consumableIds?.forEach {
            priceMap[it.productId] = it.dollar_price.trim()
            consumableIds.add(it.productId.trim())
        }

        val nonConsumableIds = ArrayList<String>()
        config.nonConsumableIds?.forEach {
            priceMap[it.productId] = it.dollar_price.trim()
            nonConsumableIds.add(it.productId.trim())
        }

        val subscriptionIds = ArrayList<String>()
        config.subscribeIds?.forEach {
            priceMap[it.productId] = it.dollar_price.trim()
            subscriptionIds.add(it.productId.trim())
        }

        // The builder receives the three id lists and the trimmed license key, which is null when
        // the config has none.
        client = BillingClient(application, config.license_key?.trim())
            .setConsumableIds(consumableIds)
            .setNonConsumableIds(nonConsumableIds)
            .setSubscriptionIds(subscriptionIds)
            .connect()
            .enableAutoAck()
            .enableRetry()
            .build()
        // The listener is attached before initialized becomes true, so every public call that
        // passes the initialized check already has its callbacks in place.
        client.setListener(object : PurchaseListener {
            override fun onProductsFetched(skuProductType: String, productInfoList: List<ProductInfo>) {
                // Only two type strings are accepted, and each sets its own fetchStatus key; any
                // other type throws IllegalStateException from inside the callback.
                if (skuProductType == StringDecoder.decode("", "")) {
                    fetchStatus[StringDecoder.decode("", "")] = true
                } else if (skuProductType == StringDecoder.decode("", "")) {
                    fetchStatus[StringDecoder.decode("", "")] = true
                } else {
                    throw IllegalStateException(StringDecoder.decode("", ""))
                }
                // Items are appended whichever of the two types arrived, so fetching the same type
                // again adds its items a second time.
                nonConsumablePurchases.addAll(productInfoList)

                // Once both flags are set, each later fetch fires the callback again with the
                // whole accumulated list.
                if (fetchStatus[StringDecoder.decode("", "")] == true && fetchStatus[StringDecoder.decode("", "")] == true) {
                    nonConsumablePurchases.forEach {
                        Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", "")+it.product+StringDecoder.decode("", "")+it.skuProductType)
                    }

                    // Call the callback if it is set
                    AdsManager.callBack?.onProductsFetched(nonConsumablePurchases)
                }

            }

            override fun onPurchaseSuccess(productInfo: PurchaseInfo) {
                Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", "")+productInfo.product)
                // Non-consumables are added to the list and recorded in preferences, and
                // subscriptions are only added to the list. Consumables touch neither, but the
                // callback, the analytics event and the revenue report still run for every type.
                if (productInfo.skuProductType == SkuProductType.NON_CONSUMABLE) {
                    val exists = productDetailsList.any { it.product == productInfo.product }
                    if (!exists) {
                        productDetailsList.add(productInfo)
                    }
                    recordPurchase(productInfo.product)
                } else if (productInfo.skuProductType == SkuProductType.SUBSCRIPTION) {
                    val exists = subscriptionPurchases.any { it.product == productInfo.product }
                    if (!exists) {
                        subscriptionPurchases.add(productInfo)
                    }
                }

                AdsManager.callBack?.onPurchaseSuccess(productInfo)
                AnalyticsHelper.trackStringEvent(productInfo.product)
                reportRevenue(productInfo)
            }

            // INAPP and SUBS each replace their list with only the acknowledged entries, and
            // unacknowledged ones are logged but dropped. INAPP also records a flag for each kept
            // product; flags are never removed here, so a product missing from a later fetch still
            // reads true in hasCachedPurchase.
            override fun onPurchasedProductsFetched(type: ProductType, purchaseInfoList: List<PurchaseInfo>) {
                when (type) {
                    ProductType.INAPP -> {
                        productDetailsList.clear()
                        Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", "")+purchaseInfoList.size)
                        purchaseInfoList.forEach { productInfo ->
                            Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", "")+productInfo.originalJson)
                            if (productInfo.isAcknowledged) {
                                recordPurchase(productInfo.product)
                                productDetailsList.add(productInfo)
                            }
                        }
                    }
                    ProductType.SUBS -> {
                        subscriptionPurchases.clear()
                        Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", "")+purchaseInfoList.size)
                        purchaseInfoList.forEach { productInfo ->
                            Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", "")+productInfo.originalJson)
                            if (productInfo.isAcknowledged) {
                                subscriptionPurchases.add(productInfo)
                            }
                        }
                    }
                    // COMBINED only logs the count and changes no state.
                    ProductType.COMBINED -> {
                        Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", "")+purchaseInfoList.size)
                    }
                    else -> {
                    }
                }

                // The callback receives the full list, including unacknowledged entries filtered
                // out above.
                AdsManager.callBack?.onPurchasedProductsFetched(type, purchaseInfoList)
            }

            // Restored purchases are only logged before loading is dismissed; no list or
            // preference is updated.
            override fun onPurchasesRestored(productInfoList: List<PurchaseInfo>) {
                Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", "")+productInfoList.size)
                productInfoList.forEach {
                    Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", "")+it.product+StringDecoder.decode("", "")+it.quantity)
                }
                AdsManager.postDismissLoading()
            }

            // This follows the success path but changes no list, and it records the preference
            // flag for every product type, consumables included.
            override fun onPurchaseComplete(purchaseInfo: PurchaseInfo) {
                Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", "")+purchaseInfo.product)
                recordPurchase(purchaseInfo.product)
                AdsManager.callBack?.onPurchaseSuccess(purchaseInfo)
                AnalyticsHelper.trackStringEvent(purchaseInfo.product)
                reportRevenue(purchaseInfo)
            }

            override fun onPurchaseError(billingClient: BillingClient, billingResponse: BillingResponse) {
                // Every listed error type has an empty branch; only types not listed here produce
                // the extra log line.
                when (billingResponse.errorType) {
                    ErrorType.CLIENT_NOT_READY -> {
                    }
                    ErrorType.CLIENT_DISCONNECTED -> {
                    }
                    ErrorType.PRODUCT_NOT_EXIST -> {
                    }
                    ErrorType.CONSUME_ERROR -> {
                    }
                    ErrorType.CONSUME_WARNING -> {
                    }
                    ErrorType.ACKNOWLEDGE_ERROR -> {
                    }
                    ErrorType.ACKNOWLEDGE_WARNING -> {
                    }
                    ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR -> {
                    }
                    ErrorType.BILLING_ERROR -> {
                    }
                    ErrorType.USER_CANCELED -> {
                    }
                    ErrorType.SERVICE_UNAVAILABLE -> {
                    }
                    ErrorType.BILLING_UNAVAILABLE -> {
                    }
                    ErrorType.ITEM_UNAVAILABLE -> {
                    }
                    ErrorType.DEVELOPER_ERROR -> {
                    }
                    ErrorType.ERROR -> {
                    }
                    ErrorType.ITEM_ALREADY_OWNED -> {
                    }
                    ErrorType.ITEM_NOT_OWNED -> {
                    }
                    else -> {
                        Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", ""))
                    }
                }
                // Logging the error
                Logger.log(StringDecoder.decode("", ""),StringDecoder.decode("", "")+billingResponse.errorType+StringDecoder.decode("", "")+billingResponse.responseCode+StringDecoder.decode("", "")+billingResponse.debugMessage)
                // BILLING_ERROR skips everything below: no analytics event, toast or fail
                // callback, and the loading indicator is not dismissed.
                if (ErrorType.BILLING_ERROR != billingResponse.errorType) {
                    currentProductId?.let { productId ->
                        AnalyticsHelper.trackTripleEvent(productId,billingResponse.errorType.toString(),billingResponse.debugMessage)
                    }
                    // When the debug message is empty, the toast falls back to the error type's
                    // name.
                    if (TextUtils.isEmpty(billingResponse.debugMessage)) {
                        ToastUtils.showToast(billingResponse.errorType.toString()  )
                    }else{
                        ToastUtils.showToast(billingResponse.debugMessage)
                    }

                    // An empty product id is reported when no flow has been launched yet.
                    AdsManager.callBack?.onPurchaseFail(currentProductId ?: "",billingResponse.responseCode,billingResponse.errorType.toString(),billingResponse.debugMessage)

                    AdsManager.postDismissLoading()
                }
            }
        })
        initialized = true
    }

    /**
     * Starts the purchase flow for the given product.
     *
     * @param activity
     * @param productId
     */
    fun purchase(activity: Activity, productId: String) {
        // currentProductId is set before the launch, so errors raised during the launch are tied
        // to this product.
        if (initialized) {
            currentProductId = productId
            client.launchPurchase(activity, productId)
            validateProductList()
        } else {
            // Without initialization, loading is dismissed and the fail callback receives the
            // fixed code 999999 with PRODUCT_NOT_EXIST.
            AdsManager.postDismissLoading()
            AdsManager.callBack?.onPurchaseFail(productId, 999999, ErrorType.PRODUCT_NOT_EXIST.toString(), StringDecoder.decode("", ""))
        }
    }

    /**
     * Checks whether the given product is among the held subscriptions.
     *
     * @param pid
     * @return
     */
    fun isNonConsumablePurchased(pid: String): Boolean {
        if (subscriptionPurchases.isEmpty()) {
            return false
        }
        // Returns true at the first entry whose product equals pid. The check is in memory only,
        // so it stays false until a SUBS fetch or a subscription success has filled the list.
        subscriptionPurchases.forEach {
            if (pid == it.product) {
                return true
            }
        }
        return false
    }

    /**
     * Reads from the preferences whether the given product was recorded as purchased.
     *
     * @param productId
     * @return
     */
    fun hasCachedPurchase(productId: String): Boolean {
        // The key is a decoded prefix plus the product id, built the same way as in
        // recordPurchase, so both methods use the same preference entry.
        val pid = StringDecoder.decode("","")+productId
        return PrefStore.getInstance().getBoolean(pid)
    }

    /**
     * Starts the subscription flow for the given product.
     *
     * @param activity
     * @param productId
     */
    fun subscribe(activity: Activity, productId: String) {
        // This mirrors purchase but launches the subscription flow; validation and failure
        // handling are the same.
        if (initialized) {
            currentProductId = productId
            client.launchSubscription(activity, productId)
            validateProductList()
        } else {
            AdsManager.postDismissLoading()
            AdsManager.callBack?.onPurchaseFail(productId, 999999, ErrorType.PRODUCT_NOT_EXIST.toString(), StringDecoder.decode("", ""))
        }
    }

    /**
     * Records the product as purchased in the preferences.
     *
     * @param productId
     */
    fun recordPurchase(productId: String) {
        // This only ever writes true; nothing in this object resets the flag.
        val pid = StringDecoder.decode("","")+productId
        PrefStore.getInstance().putBoolean2(true,pid)
    }

    /**
     * Reports the revenue of a purchase to analytics and Adjust.
     *
     * @param productInfo
     */
    fun reportRevenue(productInfo: PurchaseInfo) {
        // A subscription price is taken from the first offer's first pricing phase, and any null
        // along the chain gives a null amount, which is reported as 0.0.
        if (productInfo.skuProductType == SkuProductType.SUBSCRIPTION) {
            val costAmount = productInfo.productInfo?.subscriptionOfferDetails
                ?.get(0)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(0)
                ?.priceAmountMicros
            val currencyCode = productInfo.productInfo?.subscriptionOfferDetails
                ?.get(0)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(0)
                ?.priceCurrencyCode
            // Micros are divided by 1e6 and then multiplied by 1000 for analytics, with type 3.
            // For example, 4990000 micros gives 4.99, and 4990.0 is sent.
            AnalyticsHelper.trackPriceEvent((if (costAmount != null) costAmount / 1e6 else 0.0) * 1000, 3, productInfo.product, currencyCode ?: StringDecoder.decode("", ""))
            var adjustname=""
            // The Adjust event key is read from the loaded config on every call and trimmed; if
            // the key is missing or empty, no Adjust event is sent.
            val config = AdsManager.loadConfig()
            if (config != null ) {
                if (config.gpConfig != null) {
                    if (config.gpConfig!!.adjust_event_key != null) {
                        adjustname = config.gpConfig!!.adjust_event_key!!.trim()
                    }
                }
            }
            if (!android.text.TextUtils.isEmpty(adjustname)) {
                val adjustEvent = AdjustEvent(adjustname)
                // Adjust receives the unscaled amount, so the same 4990000 micros gives revenue
                // 4.99.
                adjustEvent.setRevenue(if (costAmount != null) costAmount / 1e6 else 0.0, currencyCode ?: StringDecoder.decode("",""))
                Adjust.trackEvent(adjustEvent)
            }


        } else {
            // Non-subscription products read their price from the one-time purchase offer; a null
            // offer gives an amount of 0.0.
            val priceAmountMicros = productInfo.productInfo?.oneTimePurchaseOfferDetails?.priceAmountMicros
            val priceCurrencyCode = productInfo.productInfo?.oneTimePurchaseOfferDetails?.priceCurrencyCode
            val str = productInfo.product
            // Type defaults to 2 for non-consumables and any other non-subscription type, and is
            // set to 1 for consumables.
            var type = 2
            if (productInfo.skuProductType == SkuProductType.CONSUMABLE){
                type = 1
            }
            // This uses the same scaling as for subscriptions: a consumable priced at 990000
            // micros is sent as 990.0 with type 1.
            AnalyticsHelper.trackPriceEvent((if (priceAmountMicros != null) priceAmountMicros / 1e6 else 0.0) * 1000, type, str, priceCurrencyCode ?: StringDecoder.decode("", ""))
            var adjustname=""
            val config = AdsManager.loadConfig()
            if (config != null ) {
                if (config.gpConfig != null) {
                    if (config.gpConfig!!.adjust_event_key != null) {
                        adjustname = config.gpConfig!!.adjust_event_key!!.trim()
                    }
                }
            }
            // As in the subscription branch, the Adjust event is sent only when a trimmed,
            // non-empty key is configured, with revenue in whole currency units.
            if (!android.text.TextUtils.isEmpty(adjustname)) {
                val adjustEvent = AdjustEvent(adjustname)
                adjustEvent.setRevenue(if (priceAmountMicros != null) priceAmountMicros / 1e6 else 0.0, priceCurrencyCode ?: StringDecoder.decode("",""))
                Adjust.trackEvent(adjustEvent)
            }
        }
    }



}
