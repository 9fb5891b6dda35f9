/*
 * Drives QuestionActivity through whole tests against the local question server: answering, moving
 * between questions, stopping, the time limit, and the result screen it starts. The scores checked
 * here give 2 for a right answer and take away 2/3 for a wrong one. After a stop, the test reads
 * back the attempt, each question's stored answer and the running totals in preferences.
 */
package com.draleno.UPSCPRE

import android.app.AlertDialog
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuestionTest : AppTest() {
    private fun QuestionActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun alertTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()

    @Test
    fun modelTestIsTakenStoredAndGraded() {
        val activity = startTest(0)
        // 25 questions come back although the bank holds 26, so the model test's limit decides the
        // count.
        assertEquals(25, activity.recCount)
        assertEquals("Questions: 1 of 25", activity.text(R.id.tvQNo))

        activity.answer(right = true)
        assertEquals(2.0, activity.totalScore, 1e-9)
        activity.click(R.id.ibForward)
        activity.answer(right = false)
        // One right and one wrong answer give 2 - 2/3, about 1.333.
        assertEquals(2.0 - 2.0 / 3, activity.totalScore, 1e-9)
        activity.click(R.id.ibBackward)
        assertEquals("Questions: 1 of 25", activity.text(R.id.tvQNo))
        assertFalse("a verified question is locked", activity.findViewById<Button>(R.id.ibCheck).isEnabled)
        activity.click(R.id.ibForward)
        // Two steps forward from question 1 reach question 3, which has no answer, so checking it
        // raises the alert.
        activity.click(R.id.ibForward)
        activity.click(R.id.ibCheck)
        assertEquals("Answer not Selected", alertTitle())

        shadowOf(activity).clickMenuItem(R.id.itmStop)
        assertEquals("Stop Requested", alertTitle())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(ResultActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val db = DBManager(app)
        assertEquals(2.0 - 2.0 / 3, db.getAttemptById(activity.curAttempt)!!.attemptScore!!, 1e-9)
        val (first, second, third) = activity.questions.map { it.id!! }
        // Past-question rows hold 1, -1 and 0 for right, wrong and untouched, while answer rows
        // mark IsCorrect 1 only for the right answer.
        assertEquals(listOf(1, -1, 0), listOf(first, second, third).map { db.getPastQuestionById(it)!!.Answered })
        assertEquals(listOf(1, 0, 0), listOf(first, second, third).map { db.getPastAnswersById(activity.curAttempt, it)!!.IsCorrect })
        assertEquals(-1, db.getPastAnswersById(activity.curAttempt, third)!!.SelectedOption)
        val prefs = AppPref(app).sharedPref!!
        // The preference totals count all 25 questions of the stopped test, with one right and one
        // wrong.
        assertEquals(listOf(25, 1, 1), listOf(totalQuestions, totalCorrect, totalWrong).map { prefs.getInt(it, 0) })
    }

    @Test
    fun yearPaperHoldsThatYearsQuestions() {
        holdServers()
        val activity = openTest(2011)
        // the loading indicator shows while the question server has not answered
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pbActivity).visibility)
        release()
        waitFor { activity.recCount > 0 }
        assertEquals("Question Year: 2011", activity.title)
        assertEquals(5, activity.recCount)
        assertTrue(activity.questions.all { it.year == 2011 })
    }

    @Test
    fun answersAfterTimesUpAreNotGraded() {
        val activity = startTest(2011)
        // Eleven minutes of main-looper time run past the 2011 paper's time limit, which brings up
        // the Times Up alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
        assertEquals("Times Up", alertTitle())
        activity.answer(right = true)
        // After time is up the score stays 0, yet the answer row still records the choice as
        // correct.
        assertEquals(0.0, activity.totalScore, 1e-9)
        assertEquals(1, DBManager(app).getPastAnswersById(activity.curAttempt, activity.questions[0].id!!)!!.IsCorrect)
    }

    @Test
    fun closedTestScreenStopsItsTimer() {
        val test = Robolectric.buildActivity(QuestionActivity::class.java, testIntent(2011)).setup()
        waitFor { test.get().recCount > 0 }
        // Pausing, stopping and destroying the activity must cancel its timer, so no Times Up
        // alert appears afterwards.
        test.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun stopWithNoQuestionsStillShowsTheResult() {
        goOffline()
        val activity = startTest(0)
        shadowOf(activity).clickMenuItem(R.id.itmStop)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(ResultActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun resultScreenShowsTheGradedTest() {
        val test = startTest(2011)
        test.answer(right = true)
        test.click(R.id.ibForward)
        test.answer(right = false)
        test.click(R.id.ibForward)
        // Three more steps forward reach questions 4 and 5 and then go past the end, which starts
        // ResultActivity.
        repeat(3) { test.click(R.id.ibForward) }
        val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(test).nextStartedActivity).setup().get()
        // Five questions at 2 each give a maximum of 10; one right and one wrong give 2 - 2/3 =
        // 1.33, with three skipped, and 1.33 of 10 is 13.33%.
        assertEquals(listOf("5", "1.33/10", "1", "1", "3", "13.33%"),
            listOf(R.id.tvResTotQ, R.id.tvResTotScore, R.id.tvResTotC, R.id.tvResTotW, R.id.tvResTotS, R.id.tvResultPercent)
                .map { result.text(it) })
        result.window.decorView.findText("Close")!!.performClick()
        assertTrue(result.isFinishing)
    }

    @Test
    fun goldOrderAsksForTheChosenLimit() {
        orderGold = "GPA.gold"
        AppPref(app).sharedPref!!.edit().putString(QLIMIT, "50").apply()
        // Decodes the header that getCreds builds and drops its first field, so the test can check
        // that the order id and the saved limit are sent along with the year and the attempt.
        val fields = String(Base64.decode(getCreds(app, 0, 3, "device").removePrefix("Basic "), Base64.DEFAULT)).split(DELMA)
        assertEquals(listOf("device", APP_CODE, "GPA.gold", "0", "3", "50"), fields.drop(1))
        // the bank holds 26 questions, fewer than 50
        assertEquals(26, startTest(0).recCount)
    }

    @Test
    fun attemptNumbersCycleFromOneToTen() {
        goOffline()
        val activity = startTest(0)
        assertEquals("No Connectivity", alertTitle())
        AppPref(app).sharedPref!!.edit().putInt(CurAttempt, 9).apply()
        assertEquals(listOf(10, 1), listOf(activity.getNewAttempt(), activity.getNewAttempt()))
    }
}
