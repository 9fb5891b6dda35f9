/*
 * Checks what MainActivity does at start, both online and offline, and how the version server's
 * answer can lock the test tabs. The forced-update test sets that answer through system properties
 * and holds the server, so the screen is seen before the answer arrives. Once the server is
 * released, the update prompt appears, and selecting the take-test or past-tests tab leaves the
 * dashboard in place.
 */
package com.draleno.UPSCPRE

import android.provider.Settings
import android.support.design.widget.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun onlineStartShowsDashboardAndConnectsBilling() {
        val activity = startMain()
        assertEquals(R.id.navigation_dashboard, activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is DashboardFragment)
        // Online, billing connects during start and fills the sku list with silver and then gold.
        assertEquals(listOf(SKUSILVER, SKUGOLD), appSkuList.map { it.Sku })
        assertNull(activity.window.decorView.findText("Please connect to internet"))
    }

    @Test
    fun offlineStartOffersSettings() {
        goOffline()
        val activity = startMain()
        assertNotNull(activity.window.decorView.findText("Please connect to internet"))
        assertEquals("Data Connection is Off...!", activity.text(R.id.tvMesg))
        // Offline, no sku list is loaded.
        assertTrue(appSkuList.isEmpty())
        activity.window.decorView.findText("Settings")!!.performClick()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun forcedUpdateBlocksTheTestTabs() {
        System.setProperty("quizbank.forceVersion", "true")
        System.setProperty("quizbank.curVersion", "9.9")
        holdServers()
        val activity = startMain()
        // the screen is up before the version server has answered
        assertFalse(forceVersion)
        release()
        waitFor { activity.window.decorView.findText("UPDATE") != null }
        assertEquals("Update Required...!", activity.text(R.id.tvMesg))
        // Each tab is tried in turn, and while an update is forced the container keeps
        // DashboardFragment.
        for (tab in listOf(R.id.navigation_taketest, R.id.navigation_pasttests)) {
            activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = tab
            idle()
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is DashboardFragment)
        }
        activity.window.decorView.findText("UPDATE")!!.performClick()
        assertEquals("market://details?id=com.draleno.UPSCPRE", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun versionIsForcedOnlyWhenTheServerHasANewerOne() {
        setPackageInfo(app)
        System.setProperty("quizbank.forceVersion", "true")
        System.setProperty("quizbank.curVersion", "1.0")
        // With forcing on, a server version of 1.0 does not force an update, while the newer 1.1
        // does.
        assertEquals(false, WebService(app).checkVersion(app))
        System.setProperty("quizbank.curVersion", "1.1")
        assertEquals(true, WebService(app).checkVersion(app))
    }
}
