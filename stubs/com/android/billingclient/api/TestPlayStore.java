// Stand-in for Google Play Billing: the store behind the stand-in BillingClient. TEST-ONLY entry:
// nothing in the SDK calls it; only a test's own call registers products or records a signed purchase.
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every product, purchase and acknowledged token in static collections shared by the whole
 * process until clear() empties them. A product lookup also needs the requested type to match the
 * registered one. A purchase's type is that of its first product's registered details, or INAPP
 * when none is registered. Consuming removes the first purchase with that token, and acknowledging
 * succeeds only for a token still held.
 */
public final class TestPlayStore {
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final Set<String> acknowledgedTokens = new HashSet<>();

    private TestPlayStore() {
    }

    /** Registers a product the store sells; productType is BillingClient.ProductType.INAPP or SUBS. */
    public static synchronized ProductDetails addProduct(String productId, String productType,
                                                         long priceAmountMicros, String priceCurrencyCode) {
        ProductDetails details = new ProductDetails(productId, productType, priceAmountMicros, priceCurrencyCode);
        products.put(productId, details);
        return details;
    }

    /** Records a purchase the user owns, as Play would hand it over: its originalJson and signature. */
    public static synchronized Purchase recordPurchase(String originalJson, String signature) throws JSONException {
        Purchase purchase = new Purchase(originalJson, signature);
        purchases.add(purchase);
        return purchase;
    }

    public static synchronized void clear() {
        products.clear();
        purchases.clear();
        acknowledgedTokens.clear();
    }

    static synchronized ProductDetails product(String productId) {
        return products.get(productId);
    }

    static synchronized List<ProductDetails> products(List<QueryProductDetailsParams.Product> wanted) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : wanted) {
            ProductDetails details = products.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (typeOf(purchase).equals(productType)) {
                found.add(purchase);
            }
        }
        return found;
    }

    static synchronized Purchase purchaseFor(String productId) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    static synchronized boolean isAcknowledged(String purchaseToken) {
        return acknowledgedTokens.contains(purchaseToken);
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        if (find(purchaseToken) == null) {
            return false;
        }
        acknowledgedTokens.add(purchaseToken);
        return true;
    }

    static synchronized boolean consume(String purchaseToken) {
        Iterator<Purchase> it = purchases.iterator();
        while (it.hasNext()) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static String typeOf(Purchase purchase) {
        List<String> ids = purchase.getProducts();
        ProductDetails details = ids.isEmpty() ? null : products.get(ids.get(0));
        return details == null ? BillingClient.ProductType.INAPP : details.getProductType();
    }
}
