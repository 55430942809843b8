/*
 * Ad record that Gson parses from JSON through the @SerializedName keys and that Android
 * components pass around as a Parcelable. @Keep stops shrinking from renaming the fields Gson
 * reads by reflection.
 */
package com.midero.homeschool.ad.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
广告参数：
            begin_time 广告开始时间
            end_time  广告结束时间
            level 广告级别
            id 广告id
            index_number 广告编号
            ad_version 广告版本
            ad_img_url 广告图片地址
            redirect_url 点击跳转地址
            show_number 广告播放次数
 *
 */
@Keep
class ADBean() : Parcelable{

    @SerializedName("_id")
    var id:String? = null

    @SerializedName("ad_version")
    var adVersion = 0

    @SerializedName("index_number")
    var indexNumber:String? = null

    //广告开始时间
    @SerializedName("begin_time")
    var beginTime = 0L

    //广告结束时间
    @SerializedName("end_time")
    var endTime = 0L

    @SerializedName("level")
    var level = 0

    @SerializedName("ad_img_url")
    var adImgUrl:String? = null

    @SerializedName("redirect_url")
    var redirectUrl:String? = null

    //广告播放次数
    @SerializedName("show_number")
    var showNumber = 0

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering a
     * field in one method without the other shifts every later value.
     */
    protected constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        adVersion = parcel.readInt()
        indexNumber = parcel.readString()
        beginTime = parcel.readLong()
        endTime = parcel.readLong()
        level = parcel.readInt()
        adImgUrl = parcel.readString()
        redirectUrl = parcel.readString()
        showNumber = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // String fields may be null, and writeString and readString carry null across.
        parcel.writeString(id)
        parcel.writeInt(adVersion)
        parcel.writeString(indexNumber)
        parcel.writeLong(beginTime)
        parcel.writeLong(endTime)
        parcel.writeInt(level)
        parcel.writeString(adImgUrl)
        parcel.writeString(redirectUrl)
        parcel.writeInt(showNumber)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Kotlin emits the static CREATOR field that Android looks up to rebuild
     * ADBean instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ADBean> {
        override fun createFromParcel(parcel: Parcel): ADBean {
            return ADBean(parcel)
        }

        override fun newArray(size: Int): Array<ADBean?> {
            return arrayOfNulls(size)
        }
    }
}
