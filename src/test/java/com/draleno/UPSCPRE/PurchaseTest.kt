/*
 * Checks the upgrade path and the order checks against the local orders endpoint, which refuses
 * every purchase. The menu item starts PurchaseActivity, whose list shows the two packages.
 * Pressing upgrade starts a billing flow that reports an error and keeps no gold order. Purchases
 * owned through the billing client's test hook are passed to WebService's validation calls, and
 * both order ids stay null.
 */
package com.draleno.UPSCPRE

import android.widget.ImageView
import android.widget.ListView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class PurchaseTest : AppTest() {
    /**
     * Builds a Purchase from its JSON form plus a signature string; the sku and the token are
     * taken from the argument, so each sku gets its own token.
     */
    private fun purchase(sku: String) = Purchase("""{"orderId":"GPA.1234","packageName":"com.draleno.UPSCPRE",
        "productId":"$sku","purchaseTime":1765000000000,"purchaseState":0,"purchaseToken":"token-$sku"}""", "signature")

    @Test
    fun upgradeListsPackagesAndItsFlowEndsUnpaid() {
        val main = startMain()
        shadowOf(main).clickMenuItem(R.id.miUpgrade)
        val screen = Robolectric.buildActivity(PurchaseActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("Upgrade to Paid Versions", screen.title)
        val list = screen.findViewById<ListView>(R.id.ivBilling)
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf("Silver Package", "Gold Package"), rows.map { it.findText("Package")!!.text.toString() })
        assertNotNull(rows[1].findText("199"))
        assertTrue(rows.all { it.findViewById<ImageView>(R.id.ivPackage).drawable != null })

        // System.out is swapped for a buffer so the billing error message can be checked, and the
        // finally block restores it even if the click throws.
        val out = System.out
        val printed = ByteArrayOutputStream()
        System.setOut(PrintStream(printed, true))
        try {
            rows[1].findText("Upgrade")!!.performClick()
            idle()
        } finally {
            System.setOut(out)
        }
        assertTrue(printed.toString().contains("Billing FlowError Occurred"))
        assertNull(orderGold)
    }

    @Test
    fun ownedPurchasesAreCheckedWithTheOrdersServerWhichRefusesThem() {
        BillingClient.ownForTest(purchase(SKUGOLD))
        val owned = BillingClient.newBuilder(app).build().queryPurchases(BillingClient.SkuType.INAPP).purchasesList
        // The owned purchase is sent for validation and the silver one for verification; the
        // orders endpoint refuses both, so no order id is set.
        WebService(app).getAndVlidateOrder(owned.single())
        WebService(app).verifyPurchase(purchase(SKUSILVER))
        assertNull(orderGold)
        assertNull(orderSilver)
    }
}
