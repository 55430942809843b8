package com.midero.homeschool.bluetoothpen

import android.content.Context
import com.midero.homeschool.bluetoothpen.model.AudioPackageBean
import com.midero.homeschool.database.AppDbHelper
import com.midero.homeschool.database.entity.WordCardData

/**
 * The pen's audio-pack tasks, one WORD_CARD_DATA row per payload code (a book order): word is the
 * code, phonetic and explanation the pack id, cardId the timestamp of the pack version last
 * listed or unpacked.
 */
object PenTaskManager {
    private fun db(ctx: Context) = AppDbHelper.getInstance(ctx).appDb.openHelper.writableDatabase

    fun queryCount(ctx: Context): Int =
        db(ctx).query("SELECT COUNT(*) FROM WORD_CARD_DATA").use { if (it.moveToFirst()) it.getInt(0) else 0 }

    fun findTaskBean(ctx: Context, payloadCode: String): WordCardData? = findWordCardData(ctx, payloadCode)

    fun findWordCardData(ctx: Context, payloadCode: String): WordCardData? =
        db(ctx).query(
            "SELECT playLoadCode, audioPackId, timestamp, data FROM WORD_CARD_DATA WHERE playLoadCode = ?",
            arrayOf<Any>(payloadCode)
        ).use { c ->
            if (!c.moveToFirst()) return null
            WordCardData().apply {
                word = c.getString(0)
                explanation = c.getString(1)
                cardId = c.getLong(2)
                phonetic = c.getString(3)
            }
        }

    fun addTask(ctx: Context, audioPack: AudioPackageBean) {
        val id = audioPack.id ?: return
        val db = db(ctx)
        audioPack.payloadCodes?.forEach { code ->
            db.execSQL(
                "INSERT OR REPLACE INTO WORD_CARD_DATA (playLoadCode, audioPackId, timestamp, data) VALUES (?, ?, ?, ?)",
                arrayOf<Any>(code.toString(), id, audioPack.timestamp, id)
            )
        }
    }

    /** The pack is unpacked: its codes now point at it, at the version just unpacked. */
    fun handleUnpackDone(ctx: Context, audioPack: AudioPackageBean) {
        addTask(ctx, audioPack)
    }
}
