/*
 * Opens the Info tab of MainActivity through the bottom navigation and checks what the tab shows
 * and what its links start: the version text, the disclaimer dialog, a mail intent to support, and
 * package labels that follow the process-wide order ids. The restore link must show its dialog and
 * clear both orders.
 */
package com.draleno.UPSCPRE

import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class InfoTest : AppTest() {
    /**
     * Setting selectedItemId only queues the fragment change, so idle runs the main looper until
     * the tab's views exist for the test to read.
     */
    private fun openTab(): MainActivity = startMain().also {
        it.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_settings
        idle()
    }

    private fun dialogTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()

    @Test
    fun showsVersionDisclaimerAndMailsSupport() {
        val activity = openTab()
        assertEquals("1.0", activity.text(R.id.tvVersion))
        activity.findViewById<View>(R.id.tvDesclaimer).performClick()
        assertEquals("Desclaimer", dialogTitle())
        assertTrue(activity.text(R.id.tvCompanyInfo).contains("support@app-support.example"))
        activity.findViewById<View>(R.id.tvCompanyInfo).performClick()
        // Robolectric records the started activity instead of launching it, and
        // nextStartedActivity hands back that recorded mail intent.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("support@app-support.example", mail.data!!.schemeSpecificPart)
    }

    @Test
    fun packLabelsNameOwnedPackagesUntilRestore() {
        val main = startMain()
        // The orders are set after startMain and before the tab is selected, so the tab builds its
        // labels from these values.
        orderSilver = "GPA.silver"
        orderGold = "GPA.gold"
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_settings
        idle()
        assertEquals("Silver Package - Test Years from 2012", main.text(R.id.tvPack1))
        assertEquals("Gold Package - Unlimited Model Questions", main.text(R.id.tvPack2))

        main.findViewById<View>(R.id.tvRestorePurch).performClick()
        idle()
        assertEquals("Restore Purchase", dialogTitle())
        // Restoring purchases clears both order ids until they are found again.
        assertNull(orderSilver)
        assertNull(orderGold)
    }
}
