/*
 * Turns a list of SKUBase entries into sku_ticket rows showing title, description, price and a
 * package image. Each row's upgrade button starts a purchase of that row's SKU through a
 * BillingManager.
 */
package com.draleno.UPSCPRE

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class BillingListAdater(context: Context, adapter: ArrayList<SKUBase>) : BaseAdapter() {

    var context: Context? = null
    var adapter: ArrayList<SKUBase>


    init {
        this.context = context
        this.adapter = adapter
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // The context must be an Activity or this cast throws. Each row builds its own
        // BillingManager, which starts a billing connection as soon as it is created.
        var activity = this.context as Activity
        var manager = BillingManager(activity)

        var inflter = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A fresh row is inflated on every call, and convertView is not reused.
        var viw = inflter.inflate(R.layout.sku_ticket, null)

        var thisSku = adapter.get(position)

        viw.findViewById<TextView>(R.id.tvSkuTitle).text = thisSku.SkuTitle
        viw.findViewById<TextView>(R.id.tvSkuDesc).text = thisSku.SkuDesc
        viw.findViewById<TextView>(R.id.tvSkuPrice).text = thisSku.SkuPrice

        // Only SKUSILVER and SKUGOLD get a package image; any other SKU keeps the layout's image.
        if (thisSku.Sku == SKUSILVER) {
            viw.findViewById<ImageView>(R.id.ivPackage).setImageResource(R.drawable.silver_pkg)
        } else if (thisSku.Sku == SKUGOLD) {
            viw.findViewById<ImageView>(R.id.ivPackage).setImageResource(R.drawable.gold_pkg)
        }

        viw.findViewById<Button>(R.id.buUpgrade).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sku must be non-null here, or the click throws.
                manager.launchBillingFlow(thisSku.Sku!!, activity)
            }
        })
        return viw

    }

    override fun getItem(position: Int): Any {
        return adapter.get(position)
    }

    /**
     * Ids are positions, so the third row gets id 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return adapter.size
    }
}
