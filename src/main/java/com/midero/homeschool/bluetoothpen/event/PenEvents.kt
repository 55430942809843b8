package com.midero.homeschool.bluetoothpen.event

import com.midero.homeschool.bluetoothpen.model.PenMediaBean

/** The mac address of a pen that connected. */
class BluetoothPenMacEvent(val mac: String?)

class GattStatusEvent(val connected: Boolean)

/** A message from the pen SDK: a code's JSON or a status text. */
class MsgEvent(val msg: String?)

class OidCodeEvent(val keyType: Int, val oid: String?)

class PenMediaEvent(val penMediaBean: PenMediaBean?)

/** Asks the pen's question-audio screen to close. */
class PenClosePlayEvent

/** Asks the pen's question-explanation page to close. */
class PenParseEvent

/** Posted as a pen screen for a code opens. */
class PenParseHandler

/** Posted as a pen screen closes. */
class PenParseTracker

class PenMediaCompleteEvent
