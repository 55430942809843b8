package com.midero.homeschool.main.bean

import com.google.gson.annotations.SerializedName

/**
 * One category of a book search result, with the books found in it.
 */
class OnlineBookSearchBean {
    @SerializedName("categoryId")
    var categoryId: String? = null
    @SerializedName("categoryName")
    var categoryName: String? = null
    /**
     * Books found in the category on the server; onlineBookList holds the first few.
     */
    @SerializedName("count")
    var count: Int = 0
    @SerializedName("products")
    var onlineBookList: ArrayList<OnlineBookBean>? = null

    fun onlineBookListSize(): Int = onlineBookList?.size ?: 0
}
