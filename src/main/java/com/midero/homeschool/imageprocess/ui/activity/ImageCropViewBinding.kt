/*
 * Chooses the portrait or sensor-landscape generated binding from the requested orientation and
 * copies its views into shared fields, so callers use the same names with either layout. The
 * companion inflate is the only way in. The init block runs bindViews once, so the lateinit fields
 * are ready as soon as construction ends. The take-picture view goes to setBtnTakePicture instead
 * of being stored.
 */
package com.midero.homeschool.imageprocess.ui.activity

import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.ImageCropBinding
import app.binding.ImageCropLandscapeBinding
import com.midero.homeschool.imageprocess.ui.view.CropImageView

class ImageCropViewBinding private constructor(inflater: LayoutInflater, orientation: Int) {

    /**
     * Both bindings are lazy, so only the one the init block touches gets inflated. Reading the
     * other property later inflates a second, separate view tree.
     */
    val vBinding by lazy { ImageCropBinding.inflate(inflater) }
    val vLandscapeBinding by lazy { ImageCropLandscapeBinding.inflate(inflater) }

    lateinit var root: ConstraintLayout
    lateinit var backPreStep: TextView
    lateinit var blackBoardLayout: ImageView
    lateinit var bottomBarLayout: ConstraintLayout

    lateinit var flipImageBtn: ImageView
    lateinit var imageView: CropImageView
    lateinit var saveHintTv: TextView
    lateinit var toNextStep: TextView

    init {
        // Only portrait and sensor-landscape are handled. Any other value assigns nothing, and
        // reading a lateinit field afterwards throws UninitializedPropertyAccessException.
        when(orientation){
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ->{
                with(vBinding){
                    bindViews(
                        this.root,this.backPreStepText,
                        this.blackBoardImage,this.bottomBarLayout,this.takePictureButton,
                        this.flipImageButton,this.cropImageView,this.saveHintText,this.toNextStepText
                    )
                }
            }

            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ->{
                with(vLandscapeBinding){
                    bindViews(
                        this.root,this.backPreStepText,
                        this.blackBoardImage,this.bottomBarLayout,this.takePictureButton,
                        this.flipImageButton,this.cropImageView,this.saveHintText,this.toNextStepText
                    )
                }
            }
        }

    }
    private fun bindViews(
        root: ConstraintLayout,
          backPreStepTv: TextView,
          blackBoardIv: ImageView,
          bottomBar: ConstraintLayout,
          btnTakePicture: TextView,
          flipImageBtn: ImageView,
          imageView: CropImageView,
          saveHintTv: TextView,
          toNextTv: TextView
    ) {
        this.root =root
        this.backPreStep =backPreStepTv
        this.blackBoardLayout =blackBoardIv
        this.bottomBarLayout =bottomBar
        this.setBtnTakePicture(btnTakePicture)
        this.flipImageBtn =flipImageBtn
        this.imageView =imageView
        this.saveHintTv =saveHintTv
        this.toNextStep =toNextTv
    }

    // The take-picture button is not kept.
    fun setBtnTakePicture(view: TextView) {

    }

    companion object{
        /**
         * The constructor is private, so this is how callers get an instance. The orientation
         * should be one of the two ActivityInfo screen-orientation constants handled in init.
         */
        fun inflate(inflater: LayoutInflater,orientation: Int):ImageCropViewBinding  = ImageCropViewBinding(inflater,orientation)

    }


}
