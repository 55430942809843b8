package net.yiqijiao.zxb.wxapi

import com.midero.homeschool.wxapi.BaseWXPayEntryActivity

/**
 * WeChat hands pay results to <application id>.wxapi.WXPayEntryActivity.
 */
class WXPayEntryActivity : BaseWXPayEntryActivity()
