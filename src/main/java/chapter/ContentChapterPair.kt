/*
 * Pairs a chapter's content with its chapter; both are required and read-only.
 */
package chapter

import com.midero.homeschool.main.bean.StudyChapter
import com.midero.homeschool.main.bean.StudyChapterContent

class ContentChapterPair(val content: StudyChapterContent, val chapter: StudyChapter)
