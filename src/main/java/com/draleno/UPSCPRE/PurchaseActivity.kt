/*
 * Lists purchasable items by binding a BillingListAdater, built from the shared appSkuList, to a
 * ListView. The title is set again on resume.
 */
package com.draleno.UPSCPRE

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ListView

class PurchaseActivity : AppCompatActivity() {
    lateinit var adapter: BillingListAdater
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        title = "Upgrade to Paid Versions"
        adapter = BillingListAdater(this, appSkuList)
        val listView = findViewById<ListView>(R.id.ivBilling)
        listView.adapter = adapter

    }

    override fun onResume() {
        super.onResume()
        title = "Upgrade to Paid Versions"
    }

    /**
     * Returns the activity itself.
     */
    val context: PurchaseActivity
        get() = this
}
