/*
 * Checks small shared helpers: the fingerprint format, which order id each kind of paper needs,
 * how attempts are stored, and that the device's unique id stays the same across calls.
 */
package com.draleno.UPSCPRE

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {
    @Test
    fun fingerprintIsColonSeparatedUpperHex() {
        // 10, -1 and 0 become 0A, FF and 00, so a signed byte is shown as its unsigned two-digit
        // hex.
        assertEquals("0A:FF:00", byte2HexFormatted(byteArrayOf(10, -1, 0)))
    }

    @Test
    fun yearPapersNeedSilverAndModelTestsGold() {
        orderSilver = "silver"
        orderGold = "gold"
        assertEquals("silver", getOrderId(2012))
        assertEquals("gold", getOrderId(0))
    }

    @Test
    fun attemptsAreUpsertedAndAttemptZeroIsNeverStored() {
        val db = DBManager(app)
        // A write with attempt id 0 leaves no row, and of the two writes to id 3, the later score
        // is the one read back.
        db.addNewAttempt(0, "device", 1.0, 2.0, 0)
        assertNull(db.getAttemptById(0))
        db.addNewAttempt(3, "device", 0.0, 20.0, 2011)
        db.addNewAttempt(3, "device", 8.0, 20.0, 2011)
        assertEquals(8.0, db.getAttemptById(3)!!.attemptScore!!, 1e-9)
    }

    @Test
    fun uniqueIdIsKept() {
        assertEquals(getUniqueId(app), getUniqueId(app))
    }
}
