/*
 * Opens a fixed-name SharedPreferences file in private mode and keeps it together with the context
 * that opened it.
 */
package com.draleno.UPSCPRE

import android.content.Context
import android.content.SharedPreferences

class AppPref(context: Context) {

    var context: Context?
    var sharedPref: SharedPreferences? = null

    init {
        this.context = context
        sharedPref = context.getSharedPreferences("PXCYPC", Context.MODE_PRIVATE)
    }

}
