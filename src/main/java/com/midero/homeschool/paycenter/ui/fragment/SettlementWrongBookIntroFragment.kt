/*
 * Shows an introduction as a vertical column of eleven bundled asset images under a fixed title.
 * In onDelayedLayout, each image gets a square slot as wide as the container's inner width, and
 * Fresco loads the image into it. Once an image's real size is known, the slot's height is reset
 * on the activity's handler to match the image's aspect ratio.
 */
package com.midero.homeschool.paycenter.ui.fragment

import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.view.AdmireImageView
import com.midero.toolkit.thirdparty.fresco.FrescoLoader
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.image.ImageInfo

class SettlementWrongBookIntroFragment : SettlementAnimatedFragment() {
    val titleView by bindView<TextView>(R.id.defineTitleView)
    val imageContainer by bindView<LinearLayout>(R.id.imageContentLayout)

    /**
     * Creates a Fresco image view that fits the whole picture inside its slot without cropping,
     * then appends it to the container, so images appear in the order they are added.
     */
    private fun addImage(width: Int, height: Int): AdmireImageView {
        val image = AdmireImageView(baseActivity)
        image.hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
        imageContainer.addView(image, LinearLayout.LayoutParams(width, height))
        return image
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_settlement_wrong_book_introduction, container, false)
        initViews()
        return rootView
    }

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        // FrescoLoader turns each asset path into a URI; the list order, 01 to 11, is the display
        // order.
        val resUris: List<Uri> = ArrayList<Uri>(11).apply {
            add(Uri.parse(FrescoLoader.toAssetUri("/VipStudy/wrong_book_introduction_01.jpg")))
            add(Uri.parse(FrescoLoader.toAssetUri("/VipStudy/wrong_book_introduction_02.jpg")))
            add(Uri.parse(FrescoLoader.toAssetUri("/VipStudy/wrong_book_introduction_03.jpg")))
            add(Uri.parse(FrescoLoader.toAssetUri("/VipStudy/wrong_book_introduction_04.jpg")))
            add(Uri.parse(FrescoLoader.toAssetUri("/VipStudy/wrong_book_introduction_05.jpg")))
            add(Uri.parse(FrescoLoader.toAssetUri("/VipStudy/wrong_book_introduction_06.jpg")))
            add(Uri.parse(FrescoLoader.toAssetUri("/VipStudy/wrong_book_introduction_07.jpg")))
            add(Uri.parse(FrescoLoader.toAssetUri("/VipStudy/wrong_book_introduction_08.jpg")))
            add(Uri.parse(FrescoLoader.toAssetUri("/VipStudy/wrong_book_introduction_09.jpg")))
            add(Uri.parse(FrescoLoader.toAssetUri("/VipStudy/wrong_book_introduction_10.jpg")))
            add(Uri.parse(FrescoLoader.toAssetUri("/VipStudy/wrong_book_introduction_11.jpg")))
        }

        // Relies on the container already being laid out, since a width of 0 here would give
        // zero-sized slots. Example: width 720 with 24 padding on each side gives 672-pixel
        // squares.
        val imageSize = imageContainer.width - imageContainer.paddingLeft - imageContainer.paddingRight
        for (resUri in resUris) {
            val admireImage = addImage(imageSize, imageSize)
            FrescoLoader.showImage(admireImage, resUri, 0, 0, object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    super.onFinalImageSet(id, imageInfo, animatable)
                    val imageWidth = imageInfo?.width ?: 0
                    val imageHeight = imageInfo?.height ?: 0
                    // A missing or zero width keeps the square slot, as does a square image, which
                    // the slot already fits.
                    if (imageWidth == 0 || imageWidth == imageHeight) {
                        return
                    }

                    // Resize the placeholder square to the image's aspect ratio.
                    baseActivity.handler.post {
                        // The height is the slot width scaled by height over width. Example: a
                        // 1000x1500 image in a 672 slot becomes 672 x 1008.
                        admireImage.layoutParams = LinearLayout.LayoutParams(imageSize, (imageSize * (imageHeight / imageWidth.toFloat())).toInt())
                    }
                }
            })
        }
    }

    protected fun initViews() {
        titleView.text = "错题本会员"
    }
}
