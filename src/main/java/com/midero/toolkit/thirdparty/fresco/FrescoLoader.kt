package com.midero.toolkit.thirdparty.fresco

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import d3.e_2
import f2.c_2
import f2.d_2
import y2.i_2
import z2.b_2

object FrescoLoader{

    /**
     * 初始化Fresco
     */
    @JvmStatic
    fun initialize(ctx: Context){
        c_2.c(ctx,i_2.J(ctx).L(true).K())
    }

    private fun applyController(v: SimpleDraweeView,request:ImageRequest,listener: k2.a_2<e_2>?){
        val builder = c_2.g()
        if(listener != null){
            builder.A(listener)
        }
        val controller = builder.b(v.controller)
                .B(request)
                .y(true)
                .S() as d_2
        v.setController(controller)
    }


    /**
     * assets目录下的图片可通过一内部协议getUri
     * @param name 文件在assets目录下的相对路径，如 snake/boss.json
     */
    fun toAssetUri(name:String): String {
        return "asset://"+name
    }

    /**
     * 异步加载bitmap
     * @param uri 图片url或地址
     */
    fun loadBitmap(uri: String,loadCallback: (Bitmap?)->Unit,failureCallback: (()->Unit)?=null){
        // An empty uri returns without calling either callback.
        if(TextUtils.isEmpty(uri)){
            return
        }
        val imageRequest = ImageRequestBuilder.u(Uri.parse(uri))
                .a()

        val dataSource = c_2.a().a(imageRequest,null)
        val subscriber = BitmapSubscriber(failureCallback,loadCallback)
        dataSource.g(subscriber, t1.a_2.a())
    }

    /***
     * 本地资源设置入口
     */
    fun setResourceImage(draweeView: SimpleDraweeView,resId: Int,width: Int,height:Int){
        // A negative id leaves the current image untouched.
        if(resId < 0){
            return
        }
        val uri = Uri.parse("res://packagename/"+resId)
        showImage(draweeView,uri,width,height)
    }


    /**
     * 设置网络图片
     * @param width 如果需要剪裁图片等设置，一定要指定宽和高，否则可能加载原图
     * @param listener fresco加载回调
     */
    fun showImage(draweeView: SimpleDraweeView, uri: Uri, width:Int=0,height:Int = 0,listener : k2.a_2<e_2>?=null){
        showUriImage(draweeView,uri,width, height,true,listener)
    }

    /**
     * 设置图片
     * @param width 如果需要剪裁图片等设置，一定要指定宽和高，否则可能加载原图
     * @param useCache 使用缓存
     * @param listener fresco加载回调
     */
    fun showUriImage(draweeView: SimpleDraweeView, uri: Uri, width:Int ,height:Int , useCache :Boolean,listener : k2.a_2<e_2>?){
        val requestBuilder = ImageRequestBuilder.u(uri)
        // A resize is set when either side is positive, and the other side may be 0.
        if(width > 0 || height > 0){
            requestBuilder.G(x2.d_2(width,height))
        }

        if(!useCache){
            requestBuilder.b()
            requestBuilder.c()
        }

        val request = requestBuilder.a()
        applyController(draweeView,request,listener)
    }



    /**
     * A null bitmap triggers neither callback. The failure callback is optional.
     */
    private class BitmapSubscriber(private val failureCallback:(()->Unit)?,private val bitmapCallback: (Bitmap?)->Unit) : b_2(){
        override fun e(dataSource: com.facebook.datasource.b_2<com.facebook.common.references.a_2<com.facebook.imagepipeline.image.a_2>>) {
            if(failureCallback != null){
                failureCallback.invoke()
            }
        }
        override fun g(bitmap: Bitmap?) {
            if(bitmap != null){
                bitmapCallback.invoke(bitmap)
            }
        }
    }


}
