package com.midero.homeschool.main.event

import com.midero.homeschool.bluetoothpen.model.PenMediaBean

/** Asks the main screen to open a page; params is a PageParams, OpenUrlEvent or OpenVideoEvent. */
class OpenPageEvent(val params: Any)

/** The question-audio page in mode (0 read, 2 speak) with the pen's media. */
class PageParams(val mode: Int, val penMediaBean: PenMediaBean?)

class OpenUrlEvent(val url: String?)

class OpenVideoEvent(val url: String?)
