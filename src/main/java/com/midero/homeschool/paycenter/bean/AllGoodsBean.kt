/*
 * Models a Gson-mapped catalogue of goods in which each AllGoodsBean holds an optional list of
 * GoodsBean items, each with an id, name, description, integer price and notice. The two companion
 * parsers read a JSON array text into a list of either type. Fields missing from the JSON keep
 * their declared defaults.
 */
package com.midero.homeschool.paycenter.bean

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

@Keep
class AllGoodsBean {
    @SerializedName("goods")
    var goods:MutableList<GoodsBean>? = null

    @Keep
    class GoodsBean {
        @SerializedName("id")
        var id: Int = 0
        @SerializedName("name")
        var name: String? = null
        @SerializedName("desc")
        var desc: String? = null
        @SerializedName("price")
        var price: Int = 0
        @SerializedName("notice")
        var notice: String? = null

        companion object {
            fun arrayGoodsBeanFromData(str: String): List<GoodsBean> {

                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds GoodsBean objects rather than untyped maps.
                val listType = object : TypeToken<ArrayList<GoodsBean>>() {

                }.type

                return Gson().fromJson<List<GoodsBean>>(str, listType)
            }
        }
    }

    companion object {
        /**
         * For example, [{"goods":[{"id":1}]}] yields one AllGoodsBean whose goods list holds one
         * item with id 1.
         */
        fun arrayAllGoodsBeanFromData(str: String): List<AllGoodsBean> {

            val listType = object : TypeToken<ArrayList<AllGoodsBean>>() {

            }.type

            return Gson().fromJson<List<AllGoodsBean>>(str, listType)
        }
    }
}
