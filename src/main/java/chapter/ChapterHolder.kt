/*
 * Wraps one non-null StudyChapter so it can be passed around as a single value.
 */
package chapter

import com.midero.homeschool.main.bean.StudyChapter

class ChapterHolder(val chapter: StudyChapter)
