package com.draleno.UPSCPRE

import android.support.design.widget.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (`mvn test -Dtest=AppLauncher`, see README): launches MainActivity under Robolectric
 * and prints what its screen shows. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher : AppTest() {
    @Test
    fun start() {
        val activity = startMain()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        println("Title: ${activity.title}")
        println("Tab: ${navigation.menu.findItem(navigation.selectedItemId).title}")
        val dashboard = listOf(
            "Questions" to R.id.tvPTotQ, "Correct" to R.id.tvPTotCorrect, "Wrong" to R.id.tvPTotWrong,
            "Unanswered" to R.id.tvPTotUnanswered, "Overall" to R.id.tvoverallPercent,
            "Last test questions" to R.id.tvRTotQ, "Last test score" to R.id.tvRScore, "Last test percent" to R.id.tvRpercent)
        for ((label, id) in dashboard) println("$label: ${activity.text(id)}")
    }
}
