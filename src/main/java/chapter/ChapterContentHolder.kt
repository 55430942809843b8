/*
 * Wraps one non-null StudyChapterContent so it can be passed around as a single object.
 */
package chapter

import com.midero.homeschool.main.bean.StudyChapterContent

class ChapterContentHolder(val content: StudyChapterContent)
