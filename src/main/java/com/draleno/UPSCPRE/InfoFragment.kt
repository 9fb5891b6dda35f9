/*
 * Fills the information screen: the version text, the disclaimer, and company details that open an
 * email draft when tapped. It also labels the purchase packs from the global orderSilver and
 * orderGold values. Restoring purchases clears both orders, creates a BillingManager, relabels the
 * packs and confirms in a dialog. The disclaimer and the restore confirmation both use the same
 * one-button dialog helper.
 */
package com.draleno.UPSCPRE

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * A simple [Fragment] subclass.
 * Use the [InfoFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class InfoFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_info, container, false)
        val tvv = view.findViewById<TextView>(R.id.tvVersion)

        // Shows getPackageVersionName() as it is when the view is created.
        tvv!!.text = getPackageVersionName()

        val tvRestore = view.findViewById<TextView>(R.id.tvRestorePurch)
        tvRestore.setOnClickListener {
            gotoRestore(view)
        }

        val tvDesclaimer = view.findViewById<TextView>(R.id.tvDesclaimer)
        tvDesclaimer.setOnClickListener {
            gotoTerms()
        }

        val tvCompanyInfo = view.findViewById<TextView>(R.id.tvCompanyInfo)
        // Html.fromHtml renders the markup in the string resource as styled text, not raw tags.
        var formatedCompanyInfo: Spanned = Html.fromHtml(getString(R.string.companyInfo))
        tvCompanyInfo.text = formatedCompanyInfo
        tvCompanyInfo.setOnClickListener {
            sendMail()
        }

        // Labels the packs from whatever order values exist when the view is created.
        setPurchasePacks(view)

        return view
    }

    fun sendMail () {
        // ACTION_SENDTO with a mailto URI limits handlers to email apps; if none is installed,
        // the tap does nothing.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@app-support.example", null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "UPSC Prelims Application - Android")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Please add your comments...")
        try {
            startActivity(emailIntent)
        } catch (anfe: ActivityNotFoundException) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * A label changes only when its order is non-null and is never set back, so a pack without an
     * order keeps its layout text.
     */
    private fun setPurchasePacks (view:View){
        var tvPack1 = view.findViewById<TextView>(R.id.tvPack1)
        var tvPack2 = view.findViewById<TextView>(R.id.tvPack2)

        if(orderSilver != null){
            tvPack1.text = "Silver Package - Test Years from 2012"
        }

        if(orderGold != null){
            tvPack2.text = "Gold Package - Unlimited Model Questions"
        }
    }

    fun gotoRestore(view: View){
        // Both orders are cleared before the network check, so a tap while offline leaves them
        // null and shows no dialog.
        orderSilver = null
        orderGold = null

        if(isNetworkAvailable(context!!)) {
            // The instance is not kept. The pack labels are refreshed right after it is created,
            // from whatever values the globals hold at that moment.
            BillingManager (activity!!)


            // set purchase paragraphs
            setPurchasePacks(view)


            // This confirmation is shown whenever the device is online, whatever the restore
            // produced.
            displayInAlert ("Restore Purchase", "Purchase Restore Complete")


        }
    }


    fun gotoTerms(){
        var message = getString(R.string.desclaimer)

        displayInAlert ("Desclaimer", message)
    }


    /**
     * The single Continue button has an empty handler, so pressing it only dismisses the dialog.
     */
    private fun displayInAlert(title: String, message: String) {
        val builder = AlertDialog.Builder(context)

        builder.setTitle(title)
        builder.setMessage(message)

        // add the buttons
        builder.setPositiveButton("Continue") { dialog, which ->
        }

        // create and show the alert dialog
        val dialog = builder.create()
        dialog.show()

    }

    companion object {
        fun newInstance(): InfoFragment {
            val fragment = InfoFragment()
            return fragment
        }
    }
}
