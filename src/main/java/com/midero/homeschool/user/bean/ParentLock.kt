package com.midero.homeschool.user.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 家长锁
 */
@Keep
class ParentLock {

    /**
     * 1 已设置
     */
    @SerializedName("parent_lock_status")
    var lockStatus: Int = 0

    @SerializedName("parent_lock_number")
    var lockNumber: String? = null

    /**
     * Set once the lock number was entered correctly in this run; never sent or stored.
     */
    @Transient
    var userHasChecked: Boolean = false

    fun hasSet(): Boolean {
        return lockStatus == 1
    }
}
