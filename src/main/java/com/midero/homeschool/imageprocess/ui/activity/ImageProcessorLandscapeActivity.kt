/*
 * Runs the inherited image processor screen with its landscape layout resource.
 */
package com.midero.homeschool.imageprocess.ui.activity

import com.midero.homeschool.R

class ImageProcessorLandscapeActivity : ImageProcessorActivity() {
    override fun initLayout() {
        setContentView(R.layout.activity_image_processor_landscape)
    }
}
