/*
 * Lists the nine school subjects with indices 1 to 9 and their Chinese names. It offers lookups by
 * index or by name that return null when nothing matches.
 */
package com.midero.homeschool.user

/**
 * 用户学科
 */
enum class SubjectEnum(val index: Int, val subjectName: String) {

    CHINESE(1, "语文"),
    MATH(2, "数学"),
    ENGLISH(3, "英语"),
    PHYSICS(4, "物理"),
    CHEMISTRY(5, "化学"),
    BIOLOGY(6, "生物"),
    GEOGRAPHY(7, "地理"),
    HISTORY(8, "历史"),
    POLITICAL(9, "政治")

    ;

    companion object {
        /**
         * Scans in declaration order, e.g. 10 returns null.
         */
        @JvmStatic
        fun findSubject(index: Int): SubjectEnum? {
            for (subjectEnum in values()) {
                if (subjectEnum.index == index) {
                    return subjectEnum
                }
            }
            return null
        }

        /**
         * Matches subjectName ignoring case; an unknown name returns null.
         */
        @JvmStatic
        fun findSubject(subjectName: String): SubjectEnum? {
            for (subjectEnum in values()) {
                if (subjectEnum.subjectName.equals(subjectName, true)) {
                    return subjectEnum
                }
            }
            return null
        }
    }
}
