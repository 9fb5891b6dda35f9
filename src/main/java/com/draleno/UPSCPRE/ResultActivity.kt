/*
 * Shows the result of a finished test. It reads the totals from the intent extras and displays
 * question counts, score over maximum, skipped count and percentage. It also keeps an interstitial
 * ad loaded so it can be shown on close. Back navigation does nothing, so leaving this screen goes
 * only through closeActivity.
 */
package com.draleno.UPSCPRE

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class ResultActivity : AppCompatActivity() {
    /**
     * Built during construction with this activity as context. It is reloaded after every close,
     * so a later show has a fresh ad.
     */
    val interstitialAd: InterstitialAd = InterstitialAd(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        // Throws if the launching intent carried no extras.
        val bundle = intent.extras!!
        val tScore = bundle.getDouble(totalScore)

        val maxScrore = bundle.getInt(maxScore)
        interstitialAd.setAdUnitId(ADUNIT_ID)
        interstitialAd.loadAd(AdRequest.Builder().build())
        interstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                interstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        var txt = findViewById<TextView>(R.id.tvResTotQ)
        txt.text = bundle.getInt(totalQuestions).toString()
        txt = findViewById(R.id.tvResTotScore)
        txt.text = String.format("%.2f", tScore) + "/" + maxScrore.toString()
        // For example, a score of 45.5 against a maximum of 100 gives 45.5.
        val percent = tScore / maxScrore.toDouble() * 100
        txt = findViewById(R.id.tvResTotC)
        txt.text = bundle.getInt(totalCorrect).toString()
        txt = findViewById(R.id.tvResTotW)
        txt.text = bundle.getInt(totalWrong).toString()
        txt = findViewById(R.id.tvResTotS)
        // Skipped count is total minus correct minus wrong, for example 100 - 60 - 25 = 15.
        txt.text = (bundle.getInt(totalQuestions) - bundle.getInt(totalCorrect) - bundle.getInt(
            totalWrong
        )).toString()
        val pbResult = findViewById<ProgressBar>(R.id.pbResultPercent)
        // toInt truncates, so 45.5 shows as 45 on the bar while the text keeps 45.50%.
        pbResult.progress = percent.toInt()
        txt = findViewById(R.id.tvResultPercent)
        txt.text = String.format("%.2f", percent) + "%"
    }

    fun closeActivity(view: View) {
        // The ad is shown only when both order values are non-null and an ad has loaded. finish
        // runs in every case.
        if (orderGold != null && orderSilver != null && interstitialAd.isLoaded) {
            interstitialAd.show()
        }
        finish()
    }

    // Back navigation is disabled on the result screen
    override fun onBackPressed() {

    }
}
