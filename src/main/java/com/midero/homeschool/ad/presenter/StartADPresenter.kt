/*
 * Contract for the start-screen ad presenter; attachView must come before loadAd and start, which
 * use the view.
 */
package com.midero.homeschool.ad.presenter

import adview.StartADView

interface StartADPresenter {

    fun attachView(view: StartADView)

    fun loadAd()

    fun start()
}
