/*
 * Wraps a Play Billing client for one Activity. On creation it connects, loads the in-app details
 * of the two SKUs into the shared appSkuList, and reloads existing purchases into orderList.
 * launchBillingFlow waits until the connection is ready before opening the purchase flow. Results
 * arrive in onPurchasesUpdated, which passes each new purchase to WebService in a background
 * coroutine. Existing purchases also go to WebService, and consumeAsync consumes whatever
 * queryPurchases last collected.
 */
package com.draleno.UPSCPRE

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BillingManager(activty: Activity) : PurchasesUpdatedListener {
    val activty: Activity
    /**
     * This instance is the client's purchases listener, so purchase results come back to
     * onPurchasesUpdated.
     */
    private lateinit var billingClient: BillingClient
    var isBillingConnected: Boolean = false
    var tryCount = 0
    var orderList: ArrayList<Purchase> = ArrayList()
    var myOrders: List<String> = ArrayList()

    init {
        this.activty = activty
        billingClient = BillingClient.newBuilder(this.activty).setListener(this).build()
        startServiceConnectionIfNeeded(null)
    }


    /**
     * Runs executeOnSuccess at once if the client is ready. Otherwise it connects first and runs
     * it only after an OK setup, so after a failed setup the action never runs.
     */
    private fun startServiceConnectionIfNeeded(executeOnSuccess: Runnable?) {
        if (billingClient.isReady) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run()
            }
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(responseCode: Int) {

                    // Each OK setup refreshes SKU details and purchases before the deferred action
                    // runs. For example, a first launchBillingFlow on an unconnected client
                    // connects, starts both queries, then opens the flow.
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        querySkuDetailsAsync()
                        queryPurchases()
                        // This is set once the queries have been started, not once they finish,
                        // because the SKU query completes asynchronously.
                        isBillingConnected = true
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run()
                        }
                    } else {
                        isBillingConnected = false
                    }
                }

                override fun onBillingServiceDisconnected() {
                    isBillingConnected = false
                }
            })
        }
    }

    fun querySkuDetailsAsync() {

        var skuList: List<String?> = arrayListOf(SKUSILVER, SKUGOLD)

        val skuDetailsParams =
            SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build()
        billingClient.querySkuDetailsAsync(
            skuDetailsParams,
            SkuDetailsResponseListener { responseCode, skuDetailsList ->
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    // appSkuList is replaced only on an OK, non-null response; on failure the
                    // previous entries stay.
                    appSkuList.clear()
                    for (skuDetails in skuDetailsList) {
                        var skuBase = SKUBase(skuDetails.sku, skuDetails.title, skuDetails.description, skuDetails.price)
                        appSkuList.add(skuBase)
                    }
                }
            })
    }

    fun launchBillingFlow(skuId: String, activity: Activity) {
        startServiceConnectionIfNeeded(object : Runnable {
            override fun run() {
                val flowParams = BillingFlowParams.newBuilder().setSku(skuId).setType(BillingClient.SkuType.INAPP).build()
                billingClient.launchBillingFlow(activity, flowParams)
            }
        })
    }

    fun destroy() {
        billingClient.endConnection()
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {

        var service = WebService(activty)
        var msg: String = "Billing not available. Please try again later"
        // msg is only printed here.
        when (responseCode) {
            BillingClient.BillingResponse.OK -> {
                msg = "Purchase Successful."
            }
            BillingClient.BillingResponse.BILLING_UNAVAILABLE -> {
                msg = "Billing not available. Please try again later"
            }
            BillingClient.BillingResponse.ITEM_ALREADY_OWNED -> {
                msg = "Already purchased. Restore Purchases if needed."
            }
            else -> {
                msg = "Error Occurred. Please try again"
            }
        }
        println("Billing Flow" + msg)

        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {

            // Each purchase gets its own coroutine on the Default dispatcher, so verification runs
            // off the callback thread.
            for (purchase in purchases) {
                GlobalScope.launch(Dispatchers.Default + SupervisorJob()) {
                    service.verifyPurchase(purchase)
                }
            }
        }
    }

    fun consumeAsync() {


        // orderList is filled only by queryPurchases, so this consumes the purchases found by the
        // last query, and no consume result is observed.
        for (purchase in orderList) {

            // No callback is registered for the consume result
            billingClient.consumeAsync(purchase.purchaseToken, null)

        }


    }


    fun queryPurchases() {
        var webService = WebService(activty)
        // Earlier order state is cleared first, so a failed or empty query leaves orderGold and
        // orderSilver null and orderList empty.
        orderGold = null
        orderSilver = null
        orderList.clear()
        var result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (result.responseCode == BillingClient.BillingResponse.OK && result.purchasesList.size > 0) {
            for (purchase in result.purchasesList) {
                orderList.add(purchase)
                GlobalScope.launch(Dispatchers.Default + SupervisorJob()) {
                    webService.getAndVlidateOrder(purchase)
                }
            }
        }
    }
}
