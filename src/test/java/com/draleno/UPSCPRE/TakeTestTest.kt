/*
 * Checks the Take Test tab for each kind of user, set through the process-wide order ids: a free
 * user, a gold order and a silver order. Those ids decide the start button's text, the free note,
 * the question-limit radio group, and whether each year button opens a test or an upgrade alert.
 */
package com.draleno.UPSCPRE

import android.app.AlertDialog
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TakeTestTest : AppTest() {
    /** Billing's connection at the start resets the orders, so a test sets its own after it. */
    private fun openTab(gold: String? = null, silver: String? = null): MainActivity = startMain().also {
        orderGold = gold
        orderSilver = silver
        it.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_taketest
        idle()
    }

    @Test
    fun freeUserGetsFreeTestAndUpgradeAlertForLaterPapers() {
        val activity = openTab()
        assertEquals("Take Free Test", activity.text(R.id.butakeTest))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvFreeNote).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rbFrame).visibility)

        // A free user can open the 2011 paper, which starts QuestionActivity with its year as an
        // extra.
        activity.findViewById<View>(R.id.bu2011).performClick()
        assertEquals(2011, shadowOf(activity).nextStartedActivity.getIntExtra("QuestionYear", -1))

        // The 2012 paper asks for an upgrade instead, and the alert's positive button leads to
        // PurchaseActivity.
        activity.findViewById<View>(R.id.bu2012).performClick()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Premium Option Selected", shadowOf(alert).title)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun goldOrderChoosesTheModelTestLimit() {
        // The saved limit of 50 is written before the tab opens, so its radio button starts out
        // checked.
        AppPref(app).sharedPref!!.edit().putString(QLIMIT, "50").apply()
        val activity = openTab(gold = "GPA.gold")
        assertEquals("Take Model Test", activity.text(R.id.butakeTest))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvFreeNote).visibility)
        assertEquals(true, activity.findViewById<RadioButton>(R.id.rbQ50).isChecked)

        // Choosing 100 saves it as the new limit, which getMaxQLimit then returns, and a toast
        // confirms the change.
        activity.findViewById<RadioButton>(R.id.rbQ100).performClick()
        assertEquals("100", getMaxQLimit(app))
        assertEquals("Max Questions per Test set to 100", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun silverOrderOpensLaterPapers() {
        val activity = openTab(silver = "GPA.silver")
        // With a silver order, the 2015 paper starts a test instead of the upgrade alert.
        activity.findViewById<View>(R.id.bu2015).performClick()
        assertEquals(2015, shadowOf(activity).nextStartedActivity.getIntExtra("QuestionYear", -1))
    }
}
