/*
 * Holds app-wide constants and helpers: preference keys, tier and product identifiers, endpoint
 * addresses, and mutable globals for order ids and package info. The main path is getCreds, which
 * joins the signing-certificate fingerprint from getSign, a per-install id from getUniqueId, the
 * app code, the order id picked by getOrderId, the year, the attempt and the stored question limit
 * with DELMA, then Base64-encodes the result into a Basic authorization value. setPackageInfo must
 * run before the package getters, which otherwise return an empty string or zero.
 */
package com.draleno.UPSCPRE

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.util.Base64

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.UUID

val ADUNIT_ID	= "YOUR_AD_UNIT_ID"
val MOBILE_APP_AD_ID = "YOUR_ADMOB_APP_ID"

val QLIMIT	= "tvs123"
const val totalQuestions	= "PXC01"
const val totalScore	= "PXC02"
const val totalCorrect	= "PXC03"
const val totalWrong	= "PXC04"
const val maxScore	= "PXC05"
val DELMA = "#0#"
val APP_CODE = "YOUR_APP_CODE"
val TermsCheck = "XPXC12"
const val CurAttempt = "PVzQ12"
val GOLD_ORDER = "PXC15"
val SILVER_ORDER = "PXC15"
val FREE_TIER = "TF"
const val TitleTest = "Take a Test"
val PREMIUM_TIER = "TA"

val SKUGOLD = "upscpre.gold1"
val SKUSILVER = "upscpre.silver1"

val C_AUTH = "Authorization"

val VERIFYURL = "https://apps.quizbank.example/api/orders/"
val NEWURL = "https://qbapi.quizbank.example/api/questions/NewAttempt"
val PASTURL = "https://qbapi.quizbank.example/api/questions/ReviseAttempt"

val VERSIONURL = "https://apps.quizbank.example/api/Versions/$APP_CODE?Platform=Android"

/**
 * getOrderId reads these when credentials are built, so if they are still null the order field
 * holds the text null.
 */
var orderGold: String? = null
var orderSilver: String? = null
var forceVersion = false
val DEVID:String? = null //Device id

/**
 * Returns false when the service is not a ConnectivityManager or no network is active; otherwise
 * returns the active network's connected state.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE)
    if (connectivityMgr is ConnectivityManager) {
        val activeNetwork = connectivityMgr.activeNetworkInfo
        if (activeNetwork != null) { // connected to the internet

            return activeNetwork.isConnected
        }
    }
    return false

}

/**
 * On first call a random UUID is created and saved under the same key, so later calls return that
 * same id.
 */
fun getUniqueId(context: Context): String {
    val pref = AppPref(context)
    var iD:String? = pref.sharedPref!!.getString("UniqueId", null)
    if(iD == null){
        iD = UUID.randomUUID().toString()
        val editor = pref.sharedPref!!.edit()
        editor.putString("UniqueId", iD)
        editor.apply()
    }
    return iD
}

fun getCreds(context: Context, questionYear: Int, attemptId:Int,  uniqueId:String):String {
    val signKey:String? = getSign(context)
    // With DELMA as #0#, this part reads sign#0#uniqueId#0#appCode#0#; the next line appends
    // order, year, attempt and limit, giving seven fields in all.
    val crd:String = "$signKey$DELMA$uniqueId$DELMA$APP_CODE$DELMA"
    val orderId: String? = getOrderId(questionYear)
    val hdval:String = "$crd$orderId$DELMA$questionYear$DELMA$attemptId$DELMA${getMaxQLimit(context)}"
    return  "Basic ${ encodeTo64(hdval) }"
}
fun encodeTo64(toEncode: String): String {
    // NO_WRAP keeps the Base64 output on one line, with no line breaks inside the header value.
    return Base64.encodeToString(toEncode.toByteArray(), Base64.NO_WRAP)
}

/**
 * Any positive year selects the silver order; zero or a negative year selects the gold order.
 */
fun getOrderId(questionYear:Int):String? = when{
    questionYear > 0 -> orderSilver
    else -> orderGold
}

fun getTermsChecked(context: Context): Boolean {
    val pref = AppPref(context)
    return pref.sharedPref!!.getBoolean(TermsCheck, false)
}

// SHA1 fingerprint of the app's signing certificate, as colon-separated hex
fun getSign(mContext: Context): String? {
    val pm: PackageManager = mContext.packageManager
    val packName: String = mContext.packageName
    var packageInfo:PackageInfo? = null
    try {
         packageInfo = pm.getPackageInfo(packName, PackageManager.GET_SIGNATURES)



    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }


    // Only the first signature is fingerprinted.
    val signatures: Array<Signature> = packageInfo!!.signatures

        val certStream: InputStream = ByteArrayInputStream(signatures[0].toByteArray())

    var certFactory: CertificateFactory? = null
       try {
        certFactory = CertificateFactory.getInstance("X509")
    }
   catch (e: CertificateException){
        e.printStackTrace()
     }

    var x509Cert: X509Certificate? = null
    try {
        x509Cert = certFactory!!.generateCertificate(certStream) as X509Certificate

    } catch(e: CertificateException) {
        e.printStackTrace()
    }

    var hexString: String? = null
    try {
        // The digest covers the whole encoded certificate; if the algorithm or the encoding fails,
        // null is returned.
        val md = MessageDigest.getInstance("SHA1")
        val publicKey = md.digest(x509Cert!!.encoded)
        hexString = byte2HexFormatted(publicKey)
    } catch (e1: NoSuchAlgorithmException) {
        e1.printStackTrace()
    } catch (e: CertificateEncodingException) {
        e.printStackTrace()
    }
    return hexString

}

/**
 * Integer.toHexString sign-extends negative bytes, so -1 gives ffffffff, which is cut to FF, while
 * 10 gives a, which is padded to 0A; three bytes come out like 0A:FF:01.
 */
fun byte2HexFormatted(arr: ByteArray): String {
    val str = StringBuilder(arr.size * 2)
    for (i in arr.indices) {
         var h = Integer.toHexString(arr[i].toInt())
        val l = h.length
        if (l == 1)
            h = "0$h"
        if (l > 2)
            // truncate leading characters
            h = h.substring(l - 2, l)
        str.append(h.uppercase())
        //put : together
        if (i < arr.size - 1) str.append(':')
    }
    return str.toString()
}

var PkName = ""
var PkVName = ""
var PkVCode = 0

/**
 * Copies the name, version name and version code into the globals above, where the getters below
 * read them.
 */
fun setPackageInfo(context: Context){
    val pm = context.packageManager
    val pi = pm.getPackageInfo(context.packageName, 0)
    PkName = pi.packageName
    PkVName = pi.versionName
    PkVCode = pi.versionCode
}

fun getPackageName():String{
    return PkName
}
fun getPackageVersionName():String{
    return PkVName
}
fun getPackageVersionCode():Int{
    return PkVCode
}
fun getAppCode():String{
    return APP_CODE
}
fun getTotalQuestions() = totalQuestions
fun getTotalScore() = totalScore
fun getTotalCorrect() = totalCorrect
fun getTotalWrong() = totalWrong
fun getMaxScore() = maxScore
fun getCurAttempt() = CurAttempt
fun getTitleTest() = TitleTest

/**
 * Returns the stored question limit, or 25 when none is saved; this value becomes the last
 * credential field.
 */
fun getMaxQLimit(context: Context): String? {
    val pref = AppPref(context)
    return pref.sharedPref!!.getString(QLIMIT, "25")
}

/**
 * Lines are joined without their line breaks, so lines a and b give ab; the stream is closed only
 * when reading ends without an error.
 */
fun ConvertStreamToString(inputStream: InputStream): String {
    val reader = BufferedReader(
        InputStreamReader(inputStream)
    )
    var data_line: String?
    var data_total = ""
    try {
        do {
            data_line = reader.readLine()
            if (data_line != null) {
                data_total += data_line
            }
        } while (data_line != null)
        inputStream.close()
    } catch (ex: Exception){
        // on a read error the text read so far is returned
    }
    return data_total
}
