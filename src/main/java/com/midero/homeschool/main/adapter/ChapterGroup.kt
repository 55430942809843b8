/*
 * Pairs a label text with the list of study chapter contents under it.
 */
package com.midero.homeschool.main.adapter

import com.midero.homeschool.main.bean.StudyChapterContent

class ChapterGroup constructor(val labelText: String,val contentList:ArrayList<StudyChapterContent>) {

}
