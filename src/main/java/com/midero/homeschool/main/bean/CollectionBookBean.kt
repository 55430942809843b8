package com.midero.homeschool.main.bean

import com.google.gson.annotations.SerializedName

/**
 * One entry of the collection (favourites) list.
 */
class CollectionBookBean {
    @SerializedName("product")
    var bookBean: OnlineBookBean? = null
}
