/*
 * Extends Fresco's SimpleDraweeView with default and failure images set from XML, rounded-corner
 * and border helpers, and a size freeze while the soft keyboard is open. Loading goes through
 * FrescoLoader. String and Uri sources are shown with an optional resize. An empty string or a
 * failed load falls back to the failure image, or to the default image when no failure image is
 * set. The border setters change only rounding parameters that already exist, so setCornersRadius
 * must be called first.
 */
package com.midero.toolkit.thirdparty.fresco

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.AttributeSet
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.midero.toolkit.R
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo

open class FrescoImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyle: Int=0):SimpleDraweeView(context,attrs,defStyle){

    /**
     * These hold the width and height specs from the last pass with the keyboard hidden, and
     * onMeasure reuses them while the keyboard is shown. Both start at 0 until such a pass has
     * run.
     */
    protected var mWidthMeasureSpec = 0
    protected var mHeightMeasureSpec = 0
    protected var failImageId = -1
    protected var defaultImageId = -1
    protected val mRect = Rect()
    protected var joinAdjustResize = false


    /**
     * Attributes are read only when the view is inflated with an attribute set. The typed array is
     * recycled in finally even if a lookup throws. A positive default image id is shown at once.
     */
    init {
        if(attrs != null){
            val attr = context.obtainStyledAttributes(attrs, R.styleable.FrescoImageView)
            try {
                val showBgColor = attr.getBoolean(R.styleable.FrescoImageView_show_bg_color,false)
                if(showBgColor){
                    val color = Color.parseColor("#5B5C5C")
                    setBackgroundColor(color)
                }

                failImageId = attr.getResourceId(R.styleable.FrescoImageView_fail_image_id,failImageId)
                defaultImageId = attr.getResourceId(R.styleable.FrescoImageView_default_image_id,defaultImageId)
                joinAdjustResize = attr.getBoolean(R.styleable.FrescoImageView_join_adjust_resize,joinAdjustResize)
            } finally {
                attr.recycle()
            }

            if(defaultImageId > 0){
                setImage(defaultImageId)
            }
        }

    }

    /**
     * With failImageId -1 and defaultImageId 7 this gives 7. With both at -1, setResourceImage
     * ignores the id and nothing is shown.
     */
    private fun effectiveFailImageId(): Int = if(failImageId < 0) defaultImageId else failImageId

    fun clearImage(){
        setImageDrawable(null)
    }


    /**
     * The keyboard height is the root view's height minus the visible window frame. For example, a
     * 2000 px root with a 1100 px visible frame gives 900. That is above 2000 / 4 = 500, so the
     * stored specs are reused and the view keeps its keyboard-free size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if(joinAdjustResize){
            getWindowVisibleDisplayFrame(mRect)
            val screenHeight = rootView.height
            val keyBoardHeight = screenHeight - (mRect.bottom - mRect.top)

            if(keyBoardHeight > screenHeight / 4){
                super.onMeasure(mWidthMeasureSpec,mHeightMeasureSpec)
            }else{
                mWidthMeasureSpec = widthMeasureSpec
                mHeightMeasureSpec = heightMeasureSpec
                super.onMeasure(widthMeasureSpec,heightMeasureSpec)
            }
        }else{
            super.onMeasure(widthMeasureSpec,heightMeasureSpec)
        }
    }


    /***
     * 设置边框颜色
     */
    fun setBorderColor(colorResId:Int){
        // This returns without effect when no rounding parameters exist yet. Assigning the object
        // back makes the hierarchy apply the change.
        val rp = hierarchy.roundingParams ?: return
        rp.setBorderColor(resources.getColor(colorResId))
        hierarchy.roundingParams = rp
    }


    /***
     * 设置边框宽度到边界距离
     */
    fun setBorderPadding(padding:Float){
        val rp = hierarchy.roundingParams ?: return
        rp.setPadding(padding)
        hierarchy.roundingParams = rp
    }

    /***
     * 设置边框宽度
     */
    fun setBorderWidth(width:Float){
        val rp = hierarchy.roundingParams ?: return
        rp.setBorderWidth(width)
        hierarchy.roundingParams = rp
    }

    /***
     * 设置4个角的圆角度
     */
    fun setCornersRadius(topLeft:Float,topRight:Float=topLeft,bottomRight:Float=topLeft,bottomLeft:Float =topLeft){
        // Unlike the border setters, this creates rounding parameters when none exist, which lets
        // those setters work afterwards. Omitted radii copy topLeft.
        var rp = hierarchy.roundingParams
        if(rp == null){
            rp = RoundingParams.fromCornersRadii(topLeft,topRight,bottomRight,bottomLeft)
        }else{
            rp.setCornersRadii(topLeft,topRight,bottomRight,bottomLeft)
        }
        hierarchy.roundingParams = rp
    }

    /**
     * 设置加载失败的图片
     */
    fun setFailImg(failResId: Int){
        this.failImageId = failResId
    }

    /***
     * 设置图片
     * @param width 指定加载图片的宽，0表示不使用尺寸，使用真实尺寸
     * @param height 指定加载图片的高
     */
    fun setImage(uriStr:String?,width:Int = 0 ,height:Int = 0){
        // A null or empty string shows the failure or default image at the requested size instead
        // of loading anything.
        if(uriStr == null || uriStr.isEmpty()){
            setImage(effectiveFailImageId(),width ,height)
        }else{
            val uri = Uri.parse(uriStr)
            setImage(uri,width,height)
        }
    }

    /***
     * 设置资源图片
     */
    fun setImage(resId: Int,width: Int= 0,height: Int=0){
        FrescoLoader.setResourceImage(this,resId,width,height)
    }

    fun setImage(uri: Uri,width: Int= 0,height: Int=0,useCache:Boolean=true){
        // When the pipeline reports an error, the listener swaps in the failure image at the same
        // size.
        FrescoLoader.showUriImage(this,uri,width, height,useCache,object : BaseControllerListener<ImageInfo>(){
            override fun onFailure(id: String?, throwable: Throwable?) {
                //如果加载失败，判断失败图片存在，加载失败图片
                FrescoLoader.setResourceImage(this@FrescoImageView,effectiveFailImageId(),width,height)
            }

            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(id, imageInfo, animatable)
            }
        })
    }
}
