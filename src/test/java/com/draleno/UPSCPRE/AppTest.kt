package com.draleno.UPSCPRE

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.FileInputStream
import java.security.KeyStore

/**
 * The host's part that a phone does and Robolectric does not: the app is signed with the debug
 * certificate that the build made. The app's process-wide state starts afresh for each test.
 */
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signApp() {
        val password = System.getProperty("quizbank.password").toCharArray()
        val store = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("quizbank.keys") + "/debug.p12").use { store.load(it, password) }
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(store.getCertificate("androiddebugkey").encoded))
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main thread until [done]: the app's network calls end on threads of their own. */
    fun waitFor(done: () -> Boolean) {
        repeat(1000) { idle(); if (done()) return; Thread.sleep(10) }
        throw AssertionError("still waiting after 10 s")
    }

    /** The app's servers answer only when [release] is called, as over a slow network. */
    fun holdServers() = System.setProperty("quizbank.hold", "a slow network")

    fun release() = System.clearProperty("quizbank.hold")

    fun goOffline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    fun testIntent(year: Int) = Intent(app, QuestionActivity::class.java).putExtra("QuestionYear", year)

    fun openTest(year: Int): QuestionActivity =
        Robolectric.buildActivity(QuestionActivity::class.java, testIntent(year)).setup().get()

    /** A test of [year]'s paper (0: a model test), once its questions have loaded or failed to. */
    fun startTest(year: Int): QuestionActivity =
        openTest(year).also { waitFor { it.findViewById<View>(R.id.mainView).visibility == View.VISIBLE } }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Picks the current question's right (or a wrong) option and verifies it. */
    fun QuestionActivity.answer(right: Boolean) {
        val options = listOf(R.id.buOption0, R.id.buOption1, R.id.buOption2, R.id.buOption3)
        findViewById<View>(options[questions[curRec].options.indexOfFirst { (it.isCorrect == true) == right }]).performClick()
        findViewById<View>(R.id.ibCheck).performClick()
    }

    /** The first TextView (or Button) under this view whose text contains [text]. */
    fun View.findText(text: String): TextView? = when (this) {
        is TextView -> takeIf { this.text.toString().contains(text) }
        is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findText(text) }.firstOrNull()
        else -> null
    }

    @After
    fun resetProcess() {
        orderGold = null
        orderSilver = null
        forceVersion = false
        appSkuList.clear()
        BillingClient.clearOwnedForTest()
        System.clearProperty("quizbank.forceVersion")
        System.clearProperty("quizbank.curVersion")
        release()
    }
}
