package com.melnolin.mesogjuhet;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;

/**
 * Consumes a coin purchase so the same pack can be bought again; the caller has already credited
 * the coins.
 */
public class Procesimi_Pagesave {

    public void fshi_purchase(Purchase purchase, BillingClient billingClient) {
        // Consuming is keyed by the purchase token and runs asynchronously. Nothing here waits for
        // the result or reads it.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> { });
    }
}
