/*
 * Holds the study screens' shared selection state. Chapter changes go through setCurSelChapter,
 * which posts a ChapterFlagHolder event, so clearAll also announces the reset.
 */
package com.midero.homeschool.main.bean

import chapter.ChapterFlagHolder
import com.midero.homeschool.user.bean.VipStatus
import com.midero.homeschool.util.EventBusHelper

class VipStudyShare {
    val hasShowBubbleSubject: MutableList<String> = ArrayList()
    var vipMemberStatus: VipStatus.VipMemberStatus? = null
    var vipStudyData: VipStudyData? = null
    var studySubject: VipStudySubjectData? = null
    var curSelSubjectName: String = ""
    var curSelChapter: StudyChapter? = null
        private set
    var curSelContent: StudyChapterContent? = null
    var userStudyStatus: UserStudyStatus? = null

    /**
     * Leaves hasShowBubbleSubject, vipMemberStatus and curSelSubjectName as they are.
     */
    fun clearAll() {
        vipStudyData = null
        studySubject = null
        setCurSelChapter(null)
        curSelContent = null
        userStudyStatus = null
    }

    /**
     * A null flagHolder changes the chapter without posting; the default wraps the new chapter.
     */
    @Synchronized
    fun setCurSelChapter(
        chapter: StudyChapter?,
        flagHolder: ChapterFlagHolder? = ChapterFlagHolder(chapter)
    ) {
        curSelChapter = chapter
        flagHolder?.let {
            EventBusHelper.postEvent(it)
        }
    }
}
