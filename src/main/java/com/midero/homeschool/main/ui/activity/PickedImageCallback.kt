/*
 * Handles an image-pick result: a null path shows a not-found toast, otherwise the file's MD5 is
 * toasted and the preview opens on that single file.
 */
package com.midero.homeschool.main.ui.activity

import com.midero.homeschool.picturepreview.activity.PicturePreviewActivity
import com.midero.homeschool.util.EmptyHolder
import com.midero.homeschool.util.showToast
import com.qfleng.cryptokit.CryptoHelper

/**
 * 选择图片后的回调：提示图片MD5并打开图片预览
 */
private class PickedImageCallback(private val activity: ExperimentActivity) :
    (Int, String?) -> Unit {
    override fun invoke(i: Int, filePath: String?) {
        EmptyHolder.d("选择的图片路径： $filePath")
        val filePaths = ArrayList<String>()
        if (filePath != null) filePaths.add("file://$filePath")
        if (filePaths.isEmpty()) {
            activity.showToast("Not found images !!")
        } else {
            // The assertion holds because filePaths is non-empty only when filePath was not null.
            val md5 = CryptoHelper.fileMd5(filePath!!)
            activity.showToast("图片MD5：$md5")
            PicturePreviewActivity.start2(activity, filePaths, 0)
        }
    }
}
