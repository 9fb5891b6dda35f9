/*
 * Mutable record of a test's id, code, description and active flag; id defaults to 0 and isActive
 * to false.
 */
package com.draleno.UPSCPRE

data class Test(
        var id:Int?=0,
        var code:String?=null,
        var desc:String?=null,
        var isActive:Boolean?=false)
