package com.midero.homeschool.study

import com.google.gson.Gson
import com.midero.homeschool.oralcalculation.model.OcPracticeInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudyRulesTest {
    private fun equation(json: String): OcPracticeInfo.Equation =
        Gson().fromJson(json, OcPracticeInfo.Equation::class.java)

    @Test
    fun keyboardFollowsTheBlanksTypeThenTheSymbolLevel() {
        // A number or result blank takes the number keyboard whatever the level.
        assertEquals(0, equation("""{"symbolLevel":1,"items":[{"type":"number","isBlank":true},{"type":"symbol","value":"+"}]}""").getKeyboardType())
        assertEquals(0, equation("""{"symbolLevel":0,"items":[{"type":"symbol","value":"="},{"type":"result","isBlank":true}]}""").getKeyboardType())
        // A symbol blank: level 0 takes the simple (> < =) keyboard, others the operator keyboard.
        assertEquals(2, equation("""{"symbolLevel":0,"items":[{"type":"number","value":"3"},{"type":"symbol","isBlank":true}]}""").getKeyboardType())
        assertEquals(1, equation("""{"symbolLevel":2,"items":[{"type":"number","value":"3"},{"type":"symbol","isBlank":true}]}""").getKeyboardType())
        // A number item that is not the blank does not count.
        assertEquals(1, equation("""{"symbolLevel":1,"items":[{"type":"number","value":"3"},{"type":"symbol","isBlank":true},{"type":"result","value":"7"}]}""").getKeyboardType())
    }
}
