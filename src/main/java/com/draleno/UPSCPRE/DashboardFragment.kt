/*
 * Shows the learner's progress on one screen, built entirely in onCreateView. It reads counts of
 * correct, wrong and unanswered past questions from the database and turns them into a weighted
 * percentage. It reads running test totals saved in shared preferences through AppPref. It draws a
 * bar graph of per-attempt percentages from the attempts table. Database cursors are opened and
 * closed one after another, and the DBManager connection is closed once the graph data has been
 * read.
 */
package com.draleno.UPSCPRE

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.BarGraphSeries
import com.jjoe64.graphview.series.DataPoint

/**
 * A simple [Fragment] subclass.
 *
 */
class DashboardFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        val dbManager = DBManager(context!!)

        val tbPastQuestions = TablePastQuestions.tableName
        val tbAttempts = TableAttempts.tableName

        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)

        val tvMeg = view.findViewById< TextView>(R.id.tvMesg)
        tvMeg.visibility = View.GONE

        // When both conditions hold, the network message below replaces this text because it is
        // set second.
        if(forceVersion){
            tvMeg.text = "Update Required...!"
            tvMeg.visibility = View.VISIBLE
        }

        if(!isNetworkAvailable(context!!)){
            tvMeg.text = "Data Connection is Off...!"
            tvMeg.visibility = View.VISIBLE
        }



        // Each counter starts at "0", so a query that returns no row still leaves a number on
        // screen.
        val tvTotQ = view.findViewById<TextView>(R.id.tvPTotQ)
        tvTotQ.text = 0.toString()


        val tvTotCorrect = view.findViewById<TextView>(R.id.tvPTotCorrect)
        tvTotCorrect.text = 0.toString()


        val tvTotWrong = view.findViewById<TextView>(R.id.tvPTotWrong)
        tvTotWrong.text = 0.toString()


        val tvTotUnanswered = view.findViewById<TextView>(R.id.tvPTotUnanswered)
        tvTotUnanswered.text = 0.toString()

        //Progress
        val progressBar = view.findViewById<ProgressBar>(R.id.overallProgressBar)
        val tvPercent = view.findViewById<TextView>(R.id.tvoverallPercent)

        var progress = 0.0
        var corrects = 0.0
        var wrongs = 0.0
        var totQuestions = 0


        // The count is read by the column label COUNT(QuestionId), so it depends on the aggregate
        // cursor carrying that exact label.
        var result = dbManager.aggregate(tbPastQuestions, "COUNT", TablePastQuestions.colQuestionId, null)
        if(result.moveToFirst()) {
            totQuestions = result.getInt(result.getColumnIndex("COUNT(QuestionId)"))
            tvTotQ.text = totQuestions.toString()
        }

        result.close()
        // The three filters read the Answered column as 1 for correct, -1 for wrong and 0 for
        // unanswered.
        val where = TablePastQuestions.colAnswered + "=1"
        result = dbManager.aggregate(tbPastQuestions, "COUNT", TablePastQuestions.colAnswered, where)
        if(result.moveToFirst()) {
            corrects = (result.getInt(result.getColumnIndex("COUNT(Answered)"))).toDouble()
            tvTotCorrect.text = result.getInt(result.getColumnIndex("COUNT(Answered)")).toString()
        }

        result.close()
        val wher = TablePastQuestions.colAnswered + "=-1"
        result = dbManager.aggregate(tbPastQuestions, "COUNT", TablePastQuestions.colAnswered, wher)
        if(result.moveToFirst()) {
            wrongs = (result.getInt(result.getColumnIndex("COUNT(Answered)"))).toDouble()
            tvTotWrong.text = result.getInt(result.getColumnIndex("COUNT(Answered)")).toString()
        }


        result.close()
        val where3 = TablePastQuestions.colAnswered + "=0"
        result = dbManager.aggregate(tbPastQuestions, "COUNT", TablePastQuestions.colAnswered, where3)
        if(result.moveToFirst()) {
            tvTotUnanswered.text = result.getInt(result.getColumnIndex("COUNT(Answered)")).toString()
        }
        result.close()

        // These defaults stay when there are no questions, and the guard below then skips the
        // division by zero.
        tvPercent!!.text = "" + 0.0 + "%"
        progressBar!!.progress = 0

        if(totQuestions > 0) {
            // The score is taken over the maximum, 2 a question, as ResultActivity does. Example:
            // 10 questions, 4 correct, 3 wrong gives (8 - 2) / 20 * 100 = 30.00%. The result spans
            // -33.33% to 100%, and ProgressBar clamps it to its own range.
            progress = ((corrects * 2) - (wrongs * 2) / 3) / (totQuestions * 2) * 100
            progressBar.progress = progress.toInt()
            tvPercent.text = "%.2f".format(progress) + "%"
        }


        var sharedPref = AppPref (context!!)

        var tvRTotQ = view.findViewById<TextView>(R.id.tvRTotQ)
        var tvRTotCorrect = view.findViewById<TextView>(R.id.tvRTotCorrect)
        var tvRTotWrong = view.findViewById <TextView>(R.id.tvRTotWrong)
        var tvRTotUnanswered = view.findViewById <TextView>(R.id.tvRTotUnanswered)
        var progressBarR = view.findViewById<ProgressBar>(R.id.pbRpercent)
        var tvPercentR = view.findViewById<TextView>(R.id.tvRpercent)
        var tvScoreR = view.findViewById<TextView>(R.id.tvRScore)

        // Unanswered is not stored. It is derived as total minus correct minus wrong, for example
        // 50 - 30 - 12 = 8.
        tvRTotQ.text = sharedPref.sharedPref!!.getInt(totalQuestions, 0).toString()
        tvRTotCorrect.text = sharedPref.sharedPref!!.getInt(totalCorrect, 0).toString()
        tvRTotWrong.text = sharedPref.sharedPref!!.getInt(totalWrong, 0).toString()

        tvRTotUnanswered.text = (sharedPref.sharedPref!!.getInt(totalQuestions, 0) - sharedPref.sharedPref!!.getInt(totalCorrect, 0)
                - sharedPref.sharedPref!!.getInt(totalWrong, 0)).toString()

        var score = sharedPref.sharedPref!!.getFloat(totalScore, 0.toFloat())
        var mScore = sharedPref.sharedPref!!.getFloat(maxScore, 0.toFloat())

        // The score gets two decimals and the maximum is cut to a whole number, for example
        // 37.33/100.
        tvScoreR.text = "%.2f".format(score) + "/" + mScore.toInt().toString()


        tvPercentR!!.text = "" + 0.0 + "%"
        progressBarR!!.progress = 0

        // A zero maximum score leaves 0.0% and an empty bar. Otherwise 37.33 of 100 gives 37.33%
        // and a progress of 37.
        if(mScore > 0) {
            val progressR = score/mScore * 100
            tvPercentR.text = "%.2f".format(progressR) + "%"
            progressBarR.progress = progressR.toInt()
        }


        //Graph

        val graph = view.findViewById<GraphView>(R.id.graph)
        var series: BarGraphSeries<DataPoint> = BarGraphSeries()

        val table = tbAttempts
        var columnsToReturn = arrayOf(TableAttempts.colAttemptId, TableAttempts.colAttemptScore, TableAttempts.colMaxScore, TableAttempts.colAttemptDate, TableAttempts.colAttemptYear)
        // The placeholder is bound to "0", so every attempt with a positive id is returned, newest
        // date first.
        var where1 = TableAttempts.colAttemptId + " > ?"
        var whereArgs1 = arrayOf("0")

        val cur = dbManager.query(table, columnsToReturn, where1, whereArgs1, TableAttempts.colAttemptDate + " DESC")

        // The x position of each bar. Bar 0 is the newest attempt, and each older attempt moves
        // one step to the right.
        var i = 0.0

        if(cur.moveToFirst()) {
            do {
                score = cur.getFloat(cur.getColumnIndex(TableAttempts.colAttemptScore))
                mScore = cur.getFloat(cur.getColumnIndex(TableAttempts.colMaxScore))

                // The y value is the attempt's percentage, for example 6 of 8 gives 75.0. With
                // maxDataPoints at 10 the series keeps at most the last 10 points appended.
                series.appendData(DataPoint(i, ((score/mScore)*100).toDouble()), true, 10)
                i++
            } while (cur.moveToNext())
        }
        cur.close()
        // This closes the shared connection after the last query, so dbManager must not be used
        // again in this call.
        dbManager.sqlDB!!.close()

        series.spacing = 10
        series.color = ContextCompat.getColor(context!!, R.color.red)
        graph.addSeries(series)
        graph.title = "Last 10 tests"
        // The x axis is fixed to 0 through 9 to fit ten bars, and the y axis tops out at 100
        // percent.
        graph.viewport.setMinX(0.0)
        graph.viewport.setMaxX(9.0)
        graph.viewport.setMaxY(100.0)
        graph.viewport.isXAxisBoundsManual = true

        return view
    }

    companion object {
        /**
         * Takes no arguments and sets no Bundle, so it is the same as calling the constructor.
         */
        fun newInstance(): DashboardFragment {
            val fragment = DashboardFragment()
            return fragment
        }
    }
}
