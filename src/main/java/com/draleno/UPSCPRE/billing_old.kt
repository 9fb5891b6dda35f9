/*
 * Wraps a Play Billing client built for the given activity and starts its connection during
 * construction. Each request, such as querySkuDetailsAsync or launchBillingFlow, is wrapped in a
 * Runnable and handed to startServiceConnectionIfNeeded. That method runs the request at once when
 * the client is ready, or otherwise after a setup that reports OK. destroy ends the connection.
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

class billing_old(val activty: Activity) : PurchasesUpdatedListener {

    /**
     * Set true only after setup reports OK, and false on failed setup or disconnect;
     * startServiceConnectionIfNeeded checks billingClient.isReady, not this flag.
     */
    var isBillingConnected: Boolean = false
    var orderList: ArrayList<Purchase> = ArrayList()
    var myOrders: List<String> = ArrayList()

    private lateinit var billingClient:BillingClient
    init {
        billingClient= BillingClient.newBuilder(activty).setListener(this).build()
        this.startServiceConnectionIfNeeded(null)
    }

    /**
     * When setup fails, the runnable is dropped and not retried, so the waiting request never
     * runs.
     */
    private fun startServiceConnectionIfNeeded(executeOnSuccess:Runnable?)
    {
        if(billingClient.isReady)
        {
            if(executeOnSuccess!=null)
            {
                executeOnSuccess.run()
            }
        }
        else
        {
            billingClient.startConnection(object : BillingClientStateListener {

                override fun onBillingSetupFinished(responseCode: Int) {
                    if(responseCode==BillingClient.BillingResponse.OK){

                        queryPurchases()
                        isBillingConnected = true
                        if(executeOnSuccess!=null)
                        {
                            executeOnSuccess.run()
                        }
                    }
                    else
                    {
                        isBillingConnected=false
                    }
                }

                override fun onBillingServiceDisconnected() {
                    isBillingConnected=false
                }


            })
        }
    }

    fun queryPurchases() {
    }

    /**
     * Asks for details of SKUSILVER and SKUGOLD as in-app products and forwards the response code
     * and list unchanged to the caller's listener.
     */
    fun querySkuDetailsAsync(listener:SkuDetailsResponseListener)
    {
        var queryRequest:Runnable= Runnable {
            val skuList = ArrayList<String>()
            skuList.add(SKUSILVER)
            skuList.add(SKUGOLD)

            val params: SkuDetailsParams =
                SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build()


            billingClient.querySkuDetailsAsync(params) { responseCode, skuDetails -> listener.onSkuDetailsResponse(responseCode,skuDetails) }
        }

        startServiceConnectionIfNeeded(queryRequest)
    }




    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {

    }

    fun launchBillingFlow(skuId:String, activity: Activity)
    {
        val purchaseFlowRequest=Runnable{
            val params : BillingFlowParams = BillingFlowParams.newBuilder().setSku(skuId).setType(BillingClient.SkuType.INAPP).build()
            billingClient.launchBillingFlow(activity,params)
        }

        startServiceConnectionIfNeeded(purchaseFlowRequest)
    }

    fun destroy() {
        billingClient.endConnection()
    }

    /**
     * Consumes each purchase in orderList with a null listener, so results are not reported back.
     */
    fun consumeAsync(){
        for (purchase in orderList) {
            billingClient.consumeAsync(purchase.purchaseToken,null)
        }
    }
}
