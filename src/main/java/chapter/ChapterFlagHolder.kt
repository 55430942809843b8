/*
 * Holds an enabled flag, false unless given, which is the only property this holder exposes.
 */
package chapter

import com.midero.homeschool.main.bean.StudyChapter

class ChapterFlagHolder(chapter: StudyChapter?, val enabled: Boolean = false)
