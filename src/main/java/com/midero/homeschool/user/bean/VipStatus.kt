/*
 * Gson model of membership status: a list of per-subject learning memberships plus a separate
 * mistake-book membership. Subject lookups go through findSubjectTypeByName, which turns a subject
 * name into a numeric style, and findVipMemberStatus then matches that number against each entry's
 * style field.
 */
package com.midero.homeschool.user.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.midero.homeschool.main.ui.SubjectTheme
import com.midero.homeschool.user.SubjectEnum

@Keep
class VipStatus {

    @SerializedName(value = "learningVips")
    var learningVips: List<VipMemberStatus>? = null

    @SerializedName(value = "mistakeVip")
    var mistakeVip: MistakeBookMemberStatus? = null


    /**
     * True only when the list is non-null and has at least one entry.
     */
    fun hasVipData(): Boolean = !learningVips.isNullOrEmpty()

    /**
     * 查找有效的会员订阅状态列表
     */
    fun findValidFlowVipStatus() = learningVips?.filter { it.valid }

    /**
     * 查找当前学科对应的会员订阅数据
     */
    fun findVipMemberStatus(subject: String): VipMemberStatus? {
        // A null list returns null before the subject name is mapped.
        val memberList = this.learningVips ?: return null
        val subjectType = findSubjectTypeByName(subject)
        // find returns the first entry with that style, so with a subject name that maps to 2 the
        // first math entry wins. An unknown name maps to 0 and matches any entry whose style is 0.
        return memberList.find { it.style == subjectType }
    }

    /**
     * 单一会员订阅状态数据
     */
    @Keep
    class VipMemberStatus {
        @SerializedName(value = "name")
        var name = ""

        @SerializedName(value = "style")
        var style = 0

        @SerializedName(value = "isVip")
        var isVip = false

        @SerializedName(value = "valid")
        var valid = false

        @SerializedName(value = "validTill")
        var validTill = 0L

        @SerializedName(value = "_id")
        var vipId = ""

        /**
         * 会员权限数据
         */
        @SerializedName(value = "vipShape")
        var vipShape: VipShape? = null

        companion object {
            /**
             * These are the style numbers that findSubjectTypeByName returns and that
             * findVipMemberStatus compares against.
             */
            const val SUBJECT_CHINESE = 1
            const val SUBJECT_MATH = 2
        }
    }

    /**
     * 错题本会员订阅状态
     */
    @Keep
    class MistakeBookMemberStatus {
        @SerializedName(value = "isVip")
        var isVip = false

        @SerializedName(value = "valid")
        var valid = false
    }

    /**
     * 订阅会员权限信息
     */
    @Keep
    class VipShape {
        /**
         * 是否全品类会员
         */
        @SerializedName(value = "fullVip")
        var fullVip: Boolean = false

        /**
         * 是否体验会员
         */
        @SerializedName(value = "expWebVip")
        var expWebVip: Boolean = false

        /**
         * 是否体验app会员
         */
        @SerializedName(value = "expAppVip")
        var expAppVip: Boolean = false
    }

    companion object {
        /**
         * Checks the SubjectTheme name first and then the SubjectEnum name for each subject; null
         * or any other name gives 0, which matches neither constant.
         */
        fun findSubjectTypeByName(subjectName: String?): Int {
            if (subjectName == SubjectTheme.LANGUAGE.subjectName || subjectName == SubjectEnum.CHINESE.subjectName) {
                return VipMemberStatus.SUBJECT_CHINESE
            } else if (subjectName == SubjectTheme.MATHEMATICS.subjectName || subjectName == SubjectEnum.MATH.subjectName) {
                return VipMemberStatus.SUBJECT_MATH
            }
            return 0
        }
    }
}
