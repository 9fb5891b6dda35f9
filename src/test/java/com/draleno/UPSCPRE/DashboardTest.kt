/*
 * Seeds the local database with ten question rows and two attempts, and the shared preferences
 * with a last-test summary, then starts MainActivity and checks the dashboard's totals,
 * last-result fields and graph. All seeding happens before startMain, because the dashboard reads
 * these stores when the activity is set up.
 */
package com.draleno.UPSCPRE

import android.content.ContentValues
import com.jjoe64.graphview.GraphView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest : AppTest() {
    @Test
    fun showsTotalsLastResultAndGraph() {
        val db = DBManager(app)
        // 10 questions: 4 right, 3 wrong, 3 unanswered
        for ((id, answered) in listOf(1, 1, 1, 1, -1, -1, -1, 0, 0, 0).withIndex()) {
            db.insert(TablePastQuestions.tableName, ContentValues().apply {
                // withIndex yields 0 to 9, which are stored as question ids 1 to 10; the answered
                // values 1, -1 and 0 are counted as right, wrong and unanswered.
                put(TablePastQuestions.colQuestionId, id + 1)
                put(TablePastQuestions.colAnswered, answered)
            })
        }
        // Attempt 1 scores 6 of 20 and attempt 2 scores 10 of 10; these two attempts become the
        // graph's points.
        db.addNewAttempt(1, "device", 6.0, 20.0, 0)
        db.addNewAttempt(2, "device", 10.0, 10.0, 2011)
        // The last-test summary is read from preferences: 5 questions, 3 right and 1 wrong leave 1
        // unanswered, and 5.33 of 10 is shown as 53.30%.
        with(AppPref(app).sharedPref!!.edit()) {
            putInt(totalQuestions, 5).putInt(totalCorrect, 3).putInt(totalWrong, 1)
            putFloat(totalScore, 5.33f).putFloat(maxScore, 10f).apply()
        }

        val activity = startMain()
        assertEquals(listOf("10", "4", "3", "3"),
            listOf(R.id.tvPTotQ, R.id.tvPTotCorrect, R.id.tvPTotWrong, R.id.tvPTotUnanswered).map { activity.text(it) })
        // (4 x 2 - 3 x 2/3) of the maximum 10 x 2, as the result screen reckons it
        assertEquals("30.00%", activity.text(R.id.tvoverallPercent))
        assertEquals(listOf("5", "3", "1", "1", "5.33/10", "53.30%"),
            listOf(R.id.tvRTotQ, R.id.tvRTotCorrect, R.id.tvRTotWrong, R.id.tvRTotUnanswered, R.id.tvRScore, R.id.tvRpercent)
                .map { activity.text(it) })
        // There is only one series, and its values span 30 to 100, the percents 6/20 and 10/10 of
        // the two attempts.
        val series = activity.findViewById<GraphView>(R.id.graph).series.single()
        assertEquals(100.0, series.highestValueY, 0.001)
        assertEquals(30.0, series.lowestValueY, 0.001)
    }
}
