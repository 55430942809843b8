/*
 * Wraps Fresco for the toolkit with one-time pipeline setup, image requests attached to drawee
 * views, and decoded bitmaps fetched for code that has no view. Every view load goes through
 * showUriImage, which builds an ImageRequest with an optional resize and cache switches. It then
 * calls applyController, which puts a new controller on the view. initialize must run before the
 * other calls, since they all use Fresco's static pipeline or controller builder.
 */
package com.midero.toolkit.thirdparty.fresco

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

object FrescoLoader{

    /**
     * 初始化Fresco
     */
    @JvmStatic
    fun initialize(ctx: Context){
        // Buffer memory and the Java transcoder: the native ones need Fresco's native library, which the host lacks.
        Fresco.initialize(ctx,ImagePipelineConfig.newBuilder(ctx).setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build())
    }

    /**
     * Passing the view's current controller lets Fresco reuse it instead of building a fresh one,
     * and animated images start playing on their own.
     */
    private fun applyController(v: SimpleDraweeView,request:ImageRequest,listener: ControllerListener<ImageInfo>?){
        val builder = Fresco.newDraweeControllerBuilder()
        if(listener != null){
            builder.setControllerListener(listener)
        }
        val controller = builder.setOldController(v.controller)
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build()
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
        // An empty uri returns without calling either callback, so a caller that waits on
        // failureCallback gets no signal.
        if(TextUtils.isEmpty(uri)){
            return
        }
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .build()

        val dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest,null)
        val subscriber = BitmapSubscriber(failureCallback,loadCallback)
        // The callbacks run on the UI thread, immediately if the result arrives there and
        // otherwise posted to it.
        dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance())
    }

    /***
     * 本地资源设置入口
     */
    fun setResourceImage(draweeView: SimpleDraweeView,resId: Int,width: Int,height:Int){
        // Negative ids, such as the -1 that FrescoImageView uses for an unset image, are skipped
        // without notice.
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
    fun showImage(draweeView: SimpleDraweeView, uri: Uri, width:Int=0,height:Int = 0,listener : ControllerListener<ImageInfo>?=null){
        // This always uses the caches. A caller that needs a fresh fetch calls showUriImage with
        // useCache false.
        showUriImage(draweeView,uri,width, height,true,listener)
    }

    /**
     * 设置图片
     * @param width 如果需要剪裁图片等设置，一定要指定宽和高，否则可能加载原图
     * @param useCache 使用缓存
     * @param listener fresco加载回调
     */
    fun showUriImage(draweeView: SimpleDraweeView, uri: Uri, width:Int ,height:Int , useCache :Boolean,listener : ControllerListener<ImageInfo>?){
        val requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
        // A resize is set only when both sides are positive.
        if(width > 0 && height > 0){
            requestBuilder.setResizeOptions(ResizeOptions(width,height))
        }

        // Turning off both caches forces a new fetch and decode, for example when a remote file is
        // replaced at the same URL.
        if(!useCache){
            requestBuilder.disableDiskCache()
            requestBuilder.disableMemoryCache()
        }

        val request = requestBuilder.build()
        applyController(draweeView,request,listener)
    }



    /**
     * Adapts the pipeline result to the two lambdas. A result whose bitmap is null calls neither
     * callback.
     */
    private class BitmapSubscriber(private val failureCallback:(()->Unit)?,private val bitmapCallback: (Bitmap?)->Unit) : BaseBitmapDataSubscriber(){
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            if(failureCallback != null){
                failureCallback.invoke()
            }
        }
        override fun onNewResultImpl(bitmap: Bitmap?) {
            if(bitmap != null){
                bitmapCallback.invoke(bitmap)
            }
        }
    }


}
