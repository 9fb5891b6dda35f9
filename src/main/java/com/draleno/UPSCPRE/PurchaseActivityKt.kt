/*
 * A top-level mutable list of SKUBase items shared across the app, which PurchaseActivity hands to
 * its billing adapter.
 */
@file:JvmName("PurchaseActivityKt")

package com.draleno.UPSCPRE

var appSkuList = ArrayList<SKUBase>()
