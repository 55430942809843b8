/*
 * Plain mutable holder for two image URL strings, bwImgUrl and oriCropImgUrl.
 */
package com.midero.homeschool.imageprocess.bean

class ImgProcessorResult(
    var bwImgUrl: String,
    var oriCropImgUrl: String
)
