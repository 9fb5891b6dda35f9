/*
 * Covers the Past Tests tab and the review screen that opens from it. Attempts are either written
 * straight into the attempts table or made by taking a model test through QuestionActivity. The
 * tab lists them newest first, and PastQuestionActivity fetches an attempt's questions from the
 * question server to mark each stored answer. Two tests cover the review's failure paths: an
 * attempt the server has no record of, and no connectivity.
 */
package com.draleno.UPSCPRE

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PastTestsTest : AppTest() {
    private fun openTab(): MainActivity = startMain().also {
        it.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_pasttests
        idle()
    }

    /**
     * Writes one attempt row directly under this device's unique id, so the tab and the review
     * treat it as the device's own; year 0 marks a model test.
     */
    private fun storeAttempt(id: Int, score: Double, max: Double, year: Int, date: String) =
        DBManager(app).insert(TableAttempts.tableName, ContentValues().apply {
            put(TableAttempts.colAttemptId, id)
            put(TableAttempts.colUID, getUniqueId(app))
            put(TableAttempts.colAttemptScore, score)
            put(TableAttempts.colMaxScore, max)
            put(TableAttempts.colAttemptYear, year)
            put(TableAttempts.colAttemptDate, date)
        })

    @Test
    fun emptyHistoryShowsThePlaceholder() {
        val activity = openTab()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fLnoList).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lvPastTest).visibility)
    }

    @Test
    fun storedAttemptsShowNewestFirst() {
        // Attempt 2 has the later date, so it must lead the list, and because its year is 0 it
        // shows as a mock test instead of a year.
        storeAttempt(1, 10.0, 10.0, 2011, "2026-12-01 09:00:00")
        storeAttempt(2, 12.5, 50.0, 0, "2026-12-02 15:30:00")
        val list = openTab().findViewById<ListView>(R.id.lvPastTest)
        assertEquals(View.VISIBLE, list.visibility)
        // Each row is built through the adapter with no recycled view, the same way the ListView
        // builds rows when it lays them out.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf("Mock Test", "Test Year: 2011"), rows.map { it.findText("Test")!!.text.toString() })
        assertEquals(listOf("Score: 12.50/50", "Score: 10.00/10"), rows.map { it.findText("Score")!!.text.toString() })
        // 12.5 of 50 is shown as 25.00% and 10 of 10 as 100.00%, with two decimals.
        assertEquals(listOf("25.00%", "100.00%"), rows.map { it.findText("%")!!.text.toString() })
        assertTrue(rows[0].findText("Attempted on")!!.text.startsWith("Attempted on: 2026-12-02 15:30:00"))
    }

    @Test
    fun reviewMarksEachStoredAnswer() {
        val test = startTest(0)
        // Answers question 1 right and question 2 wrong, then moves on to question 3 and leaves it
        // unanswered, so the review must show Correct, Wrong and Skipped.
        for (right in listOf(true, false)) {
            test.answer(right)
            test.findViewById<View>(R.id.ibForward).performClick()
        }

        val main = openTab()
        val list = main.findViewById<ListView>(R.id.lvPastTest)
        // Tapping the description starts the review; the servers are held before the review is
        // built from the recorded intent, so its loading indicator can be seen before the
        // questions arrive.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.tvTestDesc).performClick()
        holdServers()
        val review = Robolectric.buildActivity(PastQuestionActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // the loading indicator shows while the question server has not answered
        assertEquals(View.VISIBLE, review.findViewById<View>(R.id.pbActivity1).visibility)
        release()
        waitFor { review.recCount > 0 }
        val states = (1..3).map { review.text(R.id.tvState).also { review.findViewById<View>(R.id.ibForward).performClick() } }
        assertEquals(listOf("Correct", "Wrong", "Skipped"), states)
    }

    @Test
    fun attemptMissingOnTheServerIsDeletedOnQuit() {
        storeAttempt(9, 4.0, 50.0, 0, "2026-12-01 09:00:00")
        // Attempt 9 exists only locally, so the server's ReviseAttempt has no questions for it;
        // that empty answer leads to the missing-history alert.
        val review = Robolectric.buildActivity(PastQuestionActivity::class.java, Intent(app, PastQuestionActivity::class.java)
            .putExtra("AttemptId", 9).putExtra("AttemptYear", 0).putExtra("UID", getUniqueId(app))).setup().get()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Missing History in Server", shadowOf(alert).title)
        // The negative button deletes the local attempt and closes the review.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(DBManager(app).getAttemptById(9))
        assertTrue(review.isFinishing)
    }

    @Test
    fun reviewOfflineAsksForConnectivity() {
        goOffline()
        // The review is built with no extras, and the connectivity alert still appears during
        // setup.
        Robolectric.buildActivity(PastQuestionActivity::class.java).setup()
        assertEquals("No Connectivity", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
