/*
 * Gson-mapped play list response carrying a PlayListBean, the currently playing AudioInfo and a
 * ProductInfo, with JSON keys set by @SerializedName rather than by field names. The outer class
 * is not Parcelable, but the nested PlayListBean and CatalogInfo are. A PlayListBean parcels its
 * catalogs as a typed list, so each CatalogInfo's writeToParcel and CREATOR run in turn.
 * CatalogInfo sends its audios through the parcel as one JSON string, so AudioInfo only has to be
 * Gson-serializable on that path.
 */
package com.midero.homeschool.mediaplayer.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.midero.mediaplayer.model.AudioInfo

class PlayListResultBean {

    @SerializedName("play_list")
    var playList: PlayListBean? = null
    /**
     * 当前正在播放的音频信息
     */
    @SerializedName("current_playing")
    var currentPlaying: AudioInfo?=null
    @SerializedName("product")
    var product: ProductInfo? = null


    companion object {
        /**
         * The anonymous TypeToken subclass keeps the generic type ArrayList<PlayListBean> at
         * runtime, so Gson builds PlayListBean elements instead of maps; malformed JSON makes Gson
         * throw.
         */
        fun arrayPlayListBeanFromData(str: String): List<PlayListBean> {

            val listType = object : TypeToken<ArrayList<PlayListBean>>() {

            }.type

            return Gson().fromJson(str, listType)
        }
    }

    class PlayListBean : Parcelable {

        @SerializedName("catalogs")
        var catalogs: List<CatalogInfo>? = null

        /**
         * Naming the companion CREATOR gives PlayListBean the static CREATOR field that Android
         * looks up when it unparcels the class.
         */
        companion object CREATOR : Parcelable.Creator<PlayListBean> {
            override fun createFromParcel(parcel: Parcel): PlayListBean {
                return PlayListBean(parcel)
            }

            /**
             * Same parsing as the outer companion's function, reachable as
             * PlayListBean.arrayPlayListBeanFromData.
             */
            fun arrayPlayListBeanFromData(str: String): List<PlayListBean> {

                val listType = object : TypeToken<ArrayList<PlayListBean>>() {

                }.type

                return Gson().fromJson(str, listType)
            }

            override fun newArray(size: Int): Array<PlayListBean?> {
                return arrayOfNulls(size)
            }
        }


        /**
         * Reads catalogs with CatalogInfo.CREATOR, matching writeTypedList below; a null list
         * written there reads back as null rather than as an empty list.
         */
        protected constructor(parcel: Parcel) {
            catalogs = parcel.createTypedArrayList(CatalogInfo.CREATOR)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(catalogs)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * One catalog within a play list: two titles, an id and its audio entries.
     */
    class CatalogInfo : Parcelable {

        @SerializedName("title01")
        var title1: String? = null
        @SerializedName("title02")
        var title2: String? = null
        @SerializedName("catalogId")
        var catalogId: String? = null
        @SerializedName("audios")
        var audios: List<AudioInfo>? = null


        companion object CREATOR : Parcelable.Creator<CatalogInfo> {
            override fun createFromParcel(parcel: Parcel): CatalogInfo {
                return CatalogInfo(parcel)
            }

            override fun newArray(size: Int): Array<CatalogInfo?> {
                return arrayOfNulls(size)
            }

        }

        /**
         * Reads title1, title2, catalogId and audios in exactly the order writeToParcel writes them.
         */
        protected constructor(parcel: Parcel) {
            title1 = parcel.readString()
            title2 = parcel.readString()
            catalogId = parcel.readString()
            // The TypeToken gives Gson List<AudioInfo> as the target type; a written "[]" comes
            // back as an empty list and a written "null" as null.
            audios = Gson().fromJson(parcel.readString(), object : TypeToken<List<AudioInfo>>() {}.type)

        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title1)
            dest.writeString(title2)
            dest.writeString(catalogId)
            // Gson turns a null list into the string "null", so a null audios still writes a
            // string and the read order stays aligned.
            dest.writeString(Gson().toJson(audios))
        }


    }
}
