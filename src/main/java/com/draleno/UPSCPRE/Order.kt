/*
 * Holds one purchase record, from order and product ids to token, signature and verified flag;
 * Serializable.
 */
package com.draleno.UPSCPRE

import java.io.Serializable

data class Order(

    var AppCode: String,
    var OrderId: String,
    var ProductId: String,
    var DeveloperPayload: String,
    var PurchaseTime: Long,
    var PurchaseState: String,
    var PurchaseToken: String,
    var Verified: Boolean,
    var PurchaseSig: String
) : Serializable
