/*
 * Builds the test-launch screen: one main button and eight past-year buttons, 2011 to 2018, all
 * sent to performTest. performTest maps the clicked button's id to a year, using 0 for the main
 * button. It then either shows an upgrade dialog or starts QuestionActivity with that year. A
 * non-null orderGold relabels the main button, hides the free note and calls getQLimit. getQLimit
 * shows a radio group that reads and writes the QLIMIT preference through AppPref. Choosing
 * Upgrade in the dialog starts PurchaseActivity through gotoUpgrade, and starting any test needs
 * isNetworkAvailable to return true.
 */
package com.draleno.UPSCPRE

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

class TakeTestFragment : Fragment() {

    private var listener:OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {


        // Inflate the layout for this fragment
        val rootview=inflater.inflate(R.layout.fragment_take_test, container, false)
        val btnTakeTest=rootview.findViewById<Button>(R.id.butakeTest)
        val  tvNote=rootview.findViewById<TextView>(R.id.tvFreeNote)

        // The free-test label and visible note are the defaults, and the orderGold branch below
        // overrides both, so these two lines must run before it.
        btnTakeTest.setText("Take Free Test")
        tvNote.setVisibility(View.VISIBLE)
        //change label for premium member

        if (orderGold != null) {
            btnTakeTest.setText("Take Model Test")
            tvNote.setVisibility(View.GONE)
            getQLimit(rootview)  // get the preferred test limit for premium member
        }


        // Every button, main and yearly alike, shares performTest, which tells them apart only by
        // view id.
        btnTakeTest.setOnClickListener{
            this.performTest(it)
        }

        rootview.findViewById<Button>(R.id.bu2011).setOnClickListener {
            this.performTest(it)
        }
        rootview.findViewById<Button>(R.id.bu2012).setOnClickListener {
            this.performTest(it)
        }
        rootview.findViewById<Button>(R.id.bu2013).setOnClickListener {
            this.performTest(it)
        }
        rootview.findViewById<Button>(R.id.bu2014).setOnClickListener {
            this.performTest(it)
        }
        rootview.findViewById<Button>(R.id.bu2015).setOnClickListener {
            this.performTest(it)
        }
        rootview.findViewById<Button>(R.id.bu2016).setOnClickListener {
            this.performTest(it)
        }
        rootview.findViewById<Button>(R.id.bu2017).setOnClickListener {
            this.performTest(it)
        }
        rootview.findViewById<Button>(R.id.bu2018).setOnClickListener {
            this.performTest(it)
        }

        return rootview
    }


    /**
     * Needs an attached fragment, because context!! throws otherwise. The saved limit is checked
     * before the change listener is attached, so restoring the selection neither rewrites the
     * preference nor shows the toast.
     */
    protected  fun getQLimit(view:View){
        // set the last selected limit for past papers
        val rbFrame= view.findViewById<FrameLayout>(R.id.rbFrame)
        rbFrame.setVisibility(View.VISIBLE) // display radio choice for 25,50,100

        val rb25=view.findViewById<RadioButton>(R.id.rbQ25)
        val rb50=view.findViewById<RadioButton>(R.id.rbQ50)
        val rb100=view.findViewById<RadioButton>(R.id.rbQ100)
        val rgQ=view.findViewById<RadioGroup>(R.id.rbgroupQlim)
// Falls back to "25" when nothing is stored; a stored string other than 25, 50 or 100 leaves every
// radio button unchecked.
val defValue= AppPref(context!!).sharedPref!!.getString(QLIMIT,"25")

        when(defValue){
            "25"-> rb25.setChecked(true)
            "50"-> rb50.setChecked(true)
            "100"-> rb100.setChecked(true)
        }

        rgQ.setOnCheckedChangeListener { group, checkedId ->
            val newVal=AppPref(context!!)
            val radioButton:RadioButton=group.findViewById(checkedId)
            // The stored value is the checked button's own label text. The restore step above
            // therefore matches only while those labels read exactly 25, 50 or 100.
            val strVal: String =radioButton.text.toString()

            with(newVal.sharedPref!!.edit()){
                putString(QLIMIT,strVal)
                apply()
            }

            Toast.makeText(getContext(),"Max Questions per Test set to $strVal",Toast.LENGTH_LONG).show()
        }



    }




/**
 * Example: bu2015 with orderSilver null gives 2015 > 2011, so the upgrade dialog appears. bu2011
 * and the main button (year 0) pass the check whatever orderSilver holds.
 */
protected fun performTest(view: View)
{
    var pastYear=0
// The cast holds because only Button click listeners call this method.
var button=view as Button
    val  buId=button.id


    when(buId){

        R.id.bu2011-> pastYear=2011
        R.id.bu2012-> pastYear=2012
        R.id.bu2013-> pastYear=2013
        R.id.bu2014-> pastYear=2014
        R.id.bu2015-> pastYear=2015
        R.id.bu2016-> pastYear=2016
        R.id.bu2017-> pastYear=2017
        R.id.bu2018-> pastYear=2018
        // An id missing from this list leaves pastYear at 0, the same as the main button.
        R.id.butakeTest-> pastYear=0 // practice test

    }


    if (orderSilver == null && pastYear>2011 ){   // past papers after 2011 require premium
        this.displayUpgradeAlert()
    }
    else {

        // When isNetworkAvailable returns false, nothing is started and no message is shown.
        if (isNetworkAvailable(context!!)) {

            // invoke detetail acitivity using bundle
            val intent = Intent(activity, QuestionActivity::class.java)
            // The year travels under the key "QuestionYear", where 0 marks the practice test
            // chosen by the main button.
            intent.putExtra("QuestionYear", pastYear)
            startActivity(intent)
        }
    }
}

    /**
     * The dialog cannot be dismissed by the back key or an outside touch, so the user must pick
     * Upgrade or Cancel, and Cancel only closes it.
     */
    private fun displayUpgradeAlert() {

        var alertBuilder = AlertDialog.Builder(context)
        alertBuilder.setTitle("Premium Option Selected")
        alertBuilder.setMessage("The option you have selected is available in premium version. Do you want to upgrade")
        alertBuilder.setPositiveButton("Upgrade"){dialog,which ->
            this.gotoUpgrade()
        }

        alertBuilder.setNeutralButton("Cancel"){_,_ ->

        }

        val alertDialog: AlertDialog = alertBuilder.create()
        // Set other dialog properties
        alertDialog.setCancelable(false)
        // Display the alert dialog on app interface
        alertDialog.show()
    }

    /**
     * Starts PurchaseActivity from the fragment's context. It is public, so code outside the
     * upgrade dialog can also call it.
     */
    fun gotoUpgrade(){
        val intent= Intent(context,PurchaseActivity::class.java)
        startActivity(intent)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        /**
         * Creates the fragment with no arguments bundle; its state comes from preferences and the
         * order fields when the view is created.
         */
        fun newInstance(): TakeTestFragment {
            return TakeTestFragment()
        }
    }
}
