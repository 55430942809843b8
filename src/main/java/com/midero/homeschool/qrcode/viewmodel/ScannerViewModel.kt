/*
 * Resolves scanned QR content through the server and acts on the reply. fetchQrResult sends the
 * raw content and its type, then parses the reply's data string into a QrRepBean; it returns only
 * after the request has completed. handleQrResult then dispatches on bizType. Web types open
 * WebViewActivity, book details copy the redirect to the clipboard, and playback opens a player or
 * a character list. In each of these cases the scanner activity is then finished.
 */
package com.midero.homeschool.qrcode.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity
import com.midero.homeschool.qrcode.bean.QrRepBean
import com.midero.homeschool.studytool.ui.ChineseCharacterDirActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.JsonHelper
import helper.ClipboardHelper
import http.NameValuePair

class ScannerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * These are the bizType values that handleQrResult checks. TYPE_UNUSED and unknown values do
     * nothing and leave the activity open.
     */
    companion object{
        private const val TYPE_WEB_DEFAULT = 0
        private const val TYPE_WEB = 10
        private const val TYPE_BOOK_DETAIL = 11
        private const val TYPE_UNUSED = 20
        private const val TYPE_PLAY = 30
    }

    public fun fetchQrResult(code:String, type:Int): QrRepBean? {
        val params = ArrayList<NameValuePair<String, String>>()
        // The type is sent as its decimal string, so 2 becomes "2".
        params.add(NameValuePair("qrType", "" + type))
        params.add(NameValuePair("rawContent", code))
        val response = HttpRequester.RequestBuilder(getApplication<App>(), AppConfig.qrCodeParseUrl()).setMethod(
            3).setParameters(params).setService("discovery").execute()
        val rs = NetResultEntity.parse(response)
        // The return value is nullable and passes through whatever JsonHelper yields for the data
        // string.
        return JsonHelper.fromJsonString(QrRepBean::class.java, rs.dataAsString)
    }


    public fun handleQrResult(activity:BaseActivity,rep:QrRepBean){
        when(rep.bizType){
            TYPE_WEB_DEFAULT,TYPE_WEB->{
                val builder = StringBuilder()
                // Only the scheme is checked. A null redirect parses as an empty string, has no
                // scheme and falls into the base-URL branch; for example, "/book/1" becomes
                // webBaseUrl() followed by "/book/1".
                val host = Uri.parse(rep.redirect?:"").scheme
                if("https"==host || "http"==host){
                    builder.append(rep.redirect?:"")
                }else{
                    // relative redirects are resolved against the web base address
                    builder.append(AppConfig.webBaseUrl()).append(rep.redirect?:"")
                }

                val openNewWebPage = WebViewContract.OpenNewWebPage()
                openNewWebPage.url = builder.toString()
                WebViewActivity.start(activity,openNewWebPage)
                activity.finish()
            }
            TYPE_BOOK_DETAIL->{
                // The redirect text is copied rather than opened, and the scanner closes straight
                // away.
                ClipboardHelper.copyText(activity,rep.redirect?:"")
                activity.finish()
            }
            TYPE_UNUSED->{
            }
            TYPE_PLAY->{
                // A missing params or site counts as 0 and reaches the toast branch. Site 1 starts
                // the player with any missing ids passed as empty strings, and site 2 opens the
                // character list.
                when(rep.params?.site?:0){
                    1->PlayMainActivity.startPlayActivity(activity,rep.params?.productId?:"",rep.params?.audioId?:"",rep.params?.site?:0)
                    2->ChineseCharacterDirActivity.navigateWithLogin()
                    else->activity.showToast("无法识别")
                }
                // The activity is finished after every site branch, including the
                // unrecognized-content toast.
                activity.finish()
            }
            else->{

            }
        }
    }
}
