/*
 * Talks to a remote server over HttpURLConnection to fetch question sets, check whether an app
 * update must be forced, and confirm in-app purchases. GetQuestions and checkVersion both read the
 * response body through ConvertStreamToString, and GetQuestions hands that text to ParseQuestions
 * to build QuestionBase objects. Purchase handling starts at getAndVlidateOrder, which falls back
 * to verifyPurchase; both record a confirmed order id in orderSilver or orderGold by SKU, and
 * verifyPurchase reads those values to skip recorded orders. Every request blocks the calling
 * thread, so callers must run off Android's main thread.
 */
package com.draleno.UPSCPRE

import android.content.Context
import android.util.Log
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONObject

class WebService(context:Context) {
    private var packageName1: String? = null //store package name
    private var packageVersion:String?=null //store package version
    private var packageversionCode = 0  //package version code

    //function to get questions
    fun GetQuestions(context: Context, attemptId: Int, questionYear: Int, uniqueId: String, isPast: Boolean): List<QuestionBase> {
        val obj: URL
        val obj_http: HttpURLConnection
        val address = if (isPast) PASTURL else NEWURL //get url

        val sCredentials = getCreds(context, questionYear, attemptId, uniqueId) //get credentials

        var questionList: List<QuestionBase> = ArrayList()
        obj = URL(address)
        obj_http = obj.openConnection() as HttpURLConnection
        obj_http.connectTimeout = 7000
        obj_http.setRequestProperty(C_AUTH, sCredentials)
        val responseCode = obj_http.responseCode

        if (responseCode == 200) { //response successful
            val inputStream = obj_http.inputStream

            val inputAsString = ConvertStreamToString(inputStream)//Convert response stream to string

            if (inputAsString.isNotEmpty())
                questionList = ParseQuestions(inputAsString)//parse questions
        }

        return questionList
    }

    //convert input stream to string
    fun ConvertStreamToString(inputStream: InputStream): String {
        var responseInString = ""
            try {
                val buffer = BufferedReader(InputStreamReader(inputStream))
                var line: String?=""
                do {
                    line = buffer.readLine()
                    if(line!=null)
                        responseInString += line
                } while (line != null)

                inputStream.close()

            } catch (e: Exception) {
            }
        return responseInString
    }

    //parse received json string to questions
    fun ParseQuestions(inString: String): List<QuestionBase> {
            val questionList: MutableList<QuestionBase> = ArrayList()
            val Qjson = JSONArray(inString)

            for (i in 0 until Qjson.length()) {

                val question=Qjson.getJSONObject(i)

                val qbase=QuestionBase()
                qbase.id=question.getInt("id")
                qbase.code=question.getString("code")
                qbase.codeNumber=question.getInt("codeNumber")
                qbase.questionText=question.getString("questionText")
                qbase.year=question.getInt("year")

                val type= question.getJSONObject("type")
                val questionType= Type()
                questionType.id=type.getInt("id")
                questionType.title=type.getString("title")

                qbase.type=questionType

                val optionsjArray= question.getJSONArray("options")
                val oList= ArrayList<Option>()

                    for (j in 0 until optionsjArray.length()) {
                        val jsonelement=optionsjArray.getJSONObject(j)
                        val qOption= Option()
                        qOption.id=jsonelement.getInt("id")
                        // The server key "isCorrect" maps to isCorrect.
                        qOption.isCorrect=jsonelement.getBoolean("isCorrect")
                        qOption.optionText=jsonelement.getString("optionText")

                        oList.add(qOption)

                    }


                qbase.options=oList

                questionList.add(qbase)
            }

            return questionList
    }

    //check for app update
    fun checkVersion(context:Context): Boolean {
        val obj: URL
        val obj_http: HttpURLConnection
        var force=false
        obj = URL(VERSIONURL)
        obj_http = obj.openConnection() as HttpURLConnection
        obj_http.connectTimeout = 7000
        try {
            if (obj_http.responseCode == 200) {
                val responseStream = obj_http.inputStream
                var vString = ""
                val inputAsString = ConvertStreamToString(responseStream)

                if (inputAsString.isNotEmpty()) {
                    val jstringvar = JSONObject(inputAsString)


                     vString = jstringvar.getString("curVersion")
                     force=jstringvar.getBoolean("forceVersion")

                }
                //force only when the server version is newer than the installed one
                if (force && (vString.compareTo(getPackageVersionName()) <= 0)){
                       force = false
                }

            }
        }
        catch (e:Exception){
            if (e.localizedMessage == null || e.localizedMessage.isEmpty()){
                Log.e("VERSIONCHECK", "Error Occurred")
            }
            else{
                Log.e("VERSIONCHECK", e.localizedMessage)
            }
        }


        return force
    }


    /**
     * Asks the server by GET about this purchase, passing purchaseToken and orderId in the query.
     * On 200 the order id is stored under the matching SKU field, and any other SKU changes
     * nothing; every other status hands off to verifyPurchase, which posts the order itself.
     */
    fun getAndVlidateOrder(purchase: Purchase) {
        val obj: URL
        val obj_http: HttpURLConnection
        var address = VERIFYURL
        val vURL=address+APP_CODE+"?purchaseToken="+purchase.purchaseToken+"&orderId="+purchase.orderId

        obj = URL(vURL)
        obj_http = obj.openConnection() as HttpURLConnection
        obj_http.connectTimeout = 7000
        val responseCode = obj_http.responseCode

        if(responseCode==200){

            if (purchase.sku==SKUSILVER)
                orderSilver=purchase.orderId
            else if (purchase.sku==SKUGOLD)
                orderGold=purchase.orderId

        }
        else
        {
            verifyPurchase(purchase)
        }

    }

    /**
     * Builds an Order from the purchase, with purchaseState read from its original JSON, and posts
     * it as JSON to VERIFYURL; a 2xx reply records the order id by SKU, as getAndVlidateOrder
     * does.
     */
    fun verifyPurchase(purchase: Purchase) {
        val jsonObj=JSONObject(purchase.originalJson)
        val order=Order(APP_CODE,purchase.orderId,purchase.sku," ",purchase.purchaseTime,jsonObj.getString("purchaseState"),purchase.purchaseToken,false,purchase.signature)


        // An order already stored in orderGold or orderSilver is not posted again.
        if (orderGold==purchase.orderId || orderSilver==purchase.orderId)
            return

        val obj: URL
        val obj_http: HttpURLConnection
        val jsonstring=Gson().toJson(order)
        val body= jsonstring.toByteArray(StandardCharsets.UTF_8)

        obj = URL(VERIFYURL)
        obj_http = obj.openConnection() as HttpURLConnection
        obj_http.connectTimeout = 7000
        obj_http.requestMethod="POST"
        obj_http.doOutput=true
        obj_http.setRequestProperty("charset", "utf-8")
        obj_http.setRequestProperty("Content-lenght",body.size.toString())
        obj_http.setRequestProperty("Content-Type", "application/json")

        try{
            val stream = obj_http.outputStream
            val dStream = DataOutputStream(stream)
            dStream.write(body)
            dStream.flush()
        } catch (e: Exception) {
            Log.e("Post Error", e.localizedMessage)

        }


        val responseCode = obj_http.responseCode

        if (responseCode in 200..299) {
            if (purchase.sku==SKUSILVER)
                orderSilver=purchase.orderId
            else if (purchase.sku==SKUGOLD)
                orderGold=purchase.orderId
        }

        Log.i("Post Response Code: ", responseCode.toString())
        Log.i("Post Response", obj_http.responseMessage)

    }

}
