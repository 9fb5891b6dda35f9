/*
 * Mutable holder for a SKU code, title, description, price string and integer image, each nullable
 * and defaulting to null.
 */
package com.draleno.UPSCPRE

data class SKUBase(
        var Sku:String?=null,
        var SkuTitle:String?=null,
        var SkuDesc:String?=null,
        var SkuPrice:String?=null,
        var SkuImage:Int?=null)
