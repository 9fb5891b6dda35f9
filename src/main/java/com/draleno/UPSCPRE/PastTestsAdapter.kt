/*
 * Lists past test attempts, one inflated pasttest_ticket row per AttemptModel in the supplied
 * list. getView fills each row's title, score, percentage bar and attempt date, and sends taps on
 * the bar or description to proceedToDetails. That method opens PastQuestionActivity with the
 * attempt's id, year and UID, but only when isNetworkAvailable returns true. Item ids are the row
 * positions.
 */
package com.draleno.UPSCPRE

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ProgressBar
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.ArrayList

class PastTestsAdapter(context: Context, adapter: ArrayList<AttemptModel>):
    BaseAdapter() {
    var context:Context?=null
    var adapter=ArrayList<AttemptModel>()
    init {
        this.context=context
        this.adapter=adapter
    }

    override fun getView(position: Int, p1: View?, p2: ViewGroup?): View {

        var inflator=context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var myView=inflator.inflate(R.layout.pasttest_ticket,null)
        var attempt=adapter[position]


        // A year of 0 marks a mock test
        if(attempt.attemptYear==0){
            var tvTitle=myView.findViewById<TextView>(R.id.tvTestTitle)
            tvTitle.text="Mock Test"
        }
        else{
            var tvTitle=myView.findViewById<TextView>(R.id.tvTestTitle)
            tvTitle.text="Test Year: ${attempt.attemptYear}"
        }




        // The pattern ends with the zone name, and formatting uses the default time zone.
        var dateFormatter=SimpleDateFormat("yyyy-MM-dd HH:mm:ss z")
        var attemptedOn=dateFormatter.format(attempt.attemptDate)



        var pbTestScore=myView.findViewById<TextView>(R.id.tvScore)
        var dispScore= String.format("%.2f", attempt.attemptScore)
        // The score keeps two decimals while maxscore is truncated to an Int; a null maxscore
        // throws here.
        pbTestScore.text="Score: ${dispScore}/${attempt.maxscore!!.toInt()}"
        var tvTestDesc=myView.findViewById<TextView>(R.id.tvTestDesc)
        tvTestDesc.text="Attempted on: $attemptedOn"

        // Score 37.5 of maxscore 50 gives (37.5/50)*100 = 75.0, shown as 75.00%, and toInt gives
        // the bar a progress of 75.
        var percent=(attempt.attemptScore!!/attempt.maxscore!!)*100

        var pbPercent=myView.findViewById<ProgressBar>(R.id.pbPercent)
        pbPercent.progress=percent.toInt()

        var tvPercent=myView.findViewById<TextView>(R.id.tvPercent)
        var dispPercent=String.format("%.2f",percent)
        tvPercent.text="$dispPercent%"


        // The bar and the description open the same details screen; the !! calls throw if the
        // attempt has no id, year or UID.
        myView.findViewById<ProgressBar>(R.id.pbPercent).setOnClickListener{
            proceedToDetails(attempt.attemptId!!,attempt.attemptYear!!,attempt.UID!!)
        }
        myView.findViewById<TextView>(R.id.tvTestDesc).setOnClickListener{
            proceedToDetails(attempt.attemptId!!,attempt.attemptYear!!,attempt.UID!!)
        }
        return myView
    }

    override fun getItem(p0: Int): Any {
        return adapter[p0]
    }

    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }

    override fun getCount(): Int {
        return adapter.size
    }

    fun proceedToDetails(attemptId: Int, attemptYear: Int,uid:String)
    {
        // With no network the tap does nothing and shows no message.
        if(isNetworkAvailable(context!!))
        {
            var intPastQuestions= Intent(context,PastQuestionActivity::class.java)
            intPastQuestions.putExtra("AttemptId",attemptId)
            intPastQuestions.putExtra("AttemptYear",attemptYear)
            intPastQuestions.putExtra("UID",uid)
            context!!.startActivity(intPastQuestions)
        }
    }
}
