/*
 * One directory list row: a chapter with its row type and selection flag.
 */
package com.midero.homeschool.main.bean

class StudyDirAdapterBean(var type: Int, var chapter: StudyChapter, var isSelected: Boolean)
