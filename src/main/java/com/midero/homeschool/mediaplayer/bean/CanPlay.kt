/*
 * Decides whether an audio item may play: null never, unlocked always, locked only while the valid
 * VIP status list is non-empty.
 */
package com.midero.homeschool.mediaplayer.bean

import com.midero.homeschool.user.viewmodel.MyAccountViewModel
import com.midero.mediaplayer.model.AudioInfo

fun AudioInfo?.canPlay() =
        if (this == null) false else if (isLock) !MyAccountViewModel.getValidVipStatuses().isEmpty() else true
