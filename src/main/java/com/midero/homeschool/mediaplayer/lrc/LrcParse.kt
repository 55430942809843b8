package com.midero.homeschool.mediaplayer.lrc

import lrc.LrcData
import lrc.LrcRow

/**
 * Parses LRC text: each line holds one or more [mm:ss.xx] tags and then its words. Lines without a
 * time tag (such as [ti:...]) are skipped.
 */
class LrcParse(private val lrc: String) {

    fun parse(): LrcData {
        val rows = ArrayList<LrcRow>()
        for (line in lrc.lines()) {
            val times = ArrayList<Long>()
            var rest = line.trim()
            while (true) {
                val match = TIME_TAG.find(rest) ?: break
                if (match.range.first != 0) break
                val (min, sec, frac) = match.destructured
                var fraction = frac.toLongOrNull() ?: 0L
                fraction = when (frac.length) {
                    1 -> fraction * 100
                    2 -> fraction * 10
                    else -> fraction
                }
                times.add(min.toLong() * 60_000 + sec.toLong() * 1000 + fraction)
                rest = rest.substring(match.range.last + 1)
            }
            for (time in times) {
                rows.add(LrcRow(time, rest.trim()))
            }
        }
        rows.sortBy { it.time }
        return LrcData(rows)
    }

    companion object {
        private val TIME_TAG = Regex("""\[(\d{1,3}):(\d{1,2})(?:[.:](\d{1,3}))?]""")
    }
}
