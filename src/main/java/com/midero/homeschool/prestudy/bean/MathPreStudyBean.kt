/*
 * Holds one math pre-study entry as Gson parses it: a title and intro, a media record with its
 * tutor and timed images, and a numeric id and status. @SerializedName matches each field to a
 * JSON key, and keys missing from the JSON leave the defaults shown here. Each class has a
 * companion helper that turns a JSON array string into a list of that class.
 */
package com.midero.homeschool.prestudy.bean

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class MathPreStudyBean {

    @SerializedName("basicInfo")
    var basicInfo: BasicInfoBean? = null
    @SerializedName("media")
    var media: MediaBean? = null
    @SerializedName("numId")
    var numId: Int = 0
    @SerializedName("status")
    var status: Int = 0

    class BasicInfoBean {

        @SerializedName("title")
        var title: String? = null
        @SerializedName("intro")
        var intro: String? = null


        companion object {

            fun arrayBasicInfoBeanFromData(str: String): List<BasicInfoBean> {

                // The anonymous TypeToken subclass keeps the element type at runtime, which Gson
                // needs to build the list because generics are erased.
                val listType = object : TypeToken<ArrayList<BasicInfoBean>>() {

                }.type

                return Gson().fromJson<List<BasicInfoBean>>(str, listType)
            }
        }
    }

    class MediaBean {

        @SerializedName("cover")
        var cover: String? = null
        /**
         * Parsed as a float; a missing key leaves 0.
         */
        @SerializedName("duration")
        var duration: Float = 0.toFloat()
        @SerializedName("name")
        var name: String? = null
        @SerializedName("suffix")
        var suffix: String? = null
        @SerializedName("type")
        var type: String? = null
        @SerializedName("url")
        var url: String? = null
        @SerializedName("tutor")
        var tutor: TutorBean? = null
        /**
         * Gson fills this nested list directly when the whole entry is parsed; the companion
         * helpers are needed only for standalone array strings.
         */
        @SerializedName("images")
        var images: List<ImagesBean>? = null

        class TutorBean {

            @SerializedName("content")
            var content: String? = null
            @SerializedName("name")
            var name: String? = null
            @SerializedName("roleId")
            var roleId: Int = 0
            /**
             * The JSON key is avatar, while the Kotlin name is imgUrl.
             */
            @SerializedName("avatar")
            var imgUrl: String? = null
            @SerializedName("appearAt")
            var appearAt: Int = 0


            companion object {

                fun arrayTutorBeanFromData(str: String): List<TutorBean> {

                    val listType = object : TypeToken<ArrayList<TutorBean>>() {

                    }.type

                    return Gson().fromJson<List<TutorBean>>(str, listType)
                }
            }
        }

        class ImagesBean {

            @SerializedName("url")
            var url: String? = null
            @SerializedName("startAt")
            var startAt: Int = 0


            companion object {

                fun arrayImagesBeanFromData(str: String): List<ImagesBean> {

                    val listType = object : TypeToken<ArrayList<ImagesBean>>() {

                    }.type

                    return Gson().fromJson<List<ImagesBean>>(str, listType)
                }
            }
        }

        companion object {

            fun arrayMediaBeanFromData(str: String): List<MediaBean> {

                val listType = object : TypeToken<ArrayList<MediaBean>>() {

                }.type

                return Gson().fromJson<List<MediaBean>>(str, listType)
            }
        }
    }

    companion object {

        /**
         * Parses a top-level array of entries; the nested basic info, media, tutor and images are
         * filled in the same call, so the nested helpers are not needed for it.
         */
        fun arrayPreviewBeanFromData(str: String): List<MathPreStudyBean> {

            val listType = object : TypeToken<ArrayList<MathPreStudyBean>>() {

            }.type

            return Gson().fromJson<List<MathPreStudyBean>>(str, listType)
        }
    }
}
