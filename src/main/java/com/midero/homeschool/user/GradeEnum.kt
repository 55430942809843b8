/*
 * Maps the grade numbers 1 to 12 to a Chinese label and a digit-based label. The lookups scan the
 * entries in declaration order and return the first match, or null.
 */
package com.midero.homeschool.user

/**
 * 用户年级
 */
enum class GradeEnum(val grade: Int, val gradeInfo: String, val numberName: String = "") {
    /**
     * Grades 1 to 9 have different text in gradeInfo and numberName.
     */
    PRIMARY1(1, "一年级","1年级"),
    PRIMARY2(2, "二年级","2年级"),
    PRIMARY3(3, "三年级","3年级"),
    PRIMARY4(4, "四年级","4年级"),
    PRIMARY5(5, "五年级","5年级"),
    PRIMARY6(6, "六年级","6年级"),
    PRIMARY7(7, "七年级","7年级"),
    PRIMARY8(8, "八年级","8年级"),
    PRIMARY9(9, "九年级","9年级"),

    /**
     * Grades 10 to 12 use the same text for both labels, so either string lookup finds them.
     */
    SENIOR1(10, "高一","高一"),
    SENIOR2(11, "高二","高二"),
    SENIOR3(12, "高三","高三")

    ;

    companion object {
        /**
         * Matches on the grade number, e.g. 13 returns null.
         */
        @JvmStatic
        fun findGradeInfo(grade: Int): GradeEnum? {
            for (gradeEnum in values()) {
                if (gradeEnum.grade == grade) {
                    return gradeEnum
                }
            }
            return null
        }

        /**
         * Compares against gradeInfo only, ignoring case.
         */
        @JvmStatic
        fun findGradeInfo(gradeInfo: String): GradeEnum? {
            for (gradeEnum in values()) {
                if (gradeEnum.gradeInfo.equals(gradeInfo, true)) {
                    return gradeEnum
                }
            }
            return null
        }

        /**
         * Compares against numberName only, so a digit label such as 1年级 finds PRIMARY1.
         */
        @JvmStatic
        fun findNumberName(name: String): GradeEnum? {
            for (gradeEnum in values()) {
                if (gradeEnum.numberName.equals(name, true)) {
                    return gradeEnum
                }
            }
            return null
        }

        /**
         * Inclusive range check, e.g. 0 and 13 return false and 12 returns true.
         */
        @JvmStatic
        fun isAppSupport(grade: Int): Boolean {
            return grade>=PRIMARY1.grade && grade<= SENIOR3.grade
        }
    }
}
