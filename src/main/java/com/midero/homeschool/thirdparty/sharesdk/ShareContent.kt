/*
 * Holds the values for one share request, with the target platform defaulting to QQ; ShareHelper
 * reads them.
 */
package com.midero.homeschool.thirdparty.sharesdk

import android.graphics.Bitmap

import cn.sharesdk.tencent.qq.QQ

class ShareContent {
    var platform: String = QQ.NAME
    var title: String? = null
    var text: String? = null
    var imageUrl: String? = null
    var imageData: Bitmap? = null
    var titleUrl: String? = null
}
