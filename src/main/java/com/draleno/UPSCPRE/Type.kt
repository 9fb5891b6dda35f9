package com.draleno.UPSCPRE

//Model for types
data class Type(var  id:Int?=0,var title:String?=null)
