/*
 * Turns study chapters into cards of one fixed width and fades each card in whenever it is
 * attached to the window. Every holder gets the shared subject theme, and binding passes the item
 * at the holder's position to it. When each 400 ms fade ends, the holder's card view is asked to
 * lay out again.
 */
package com.midero.homeschool.main.adapter

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

import com.midero.homeschool.R
import com.midero.homeschool.base.BaseListAdapter
import com.midero.homeschool.main.bean.StudyChapter
import com.midero.homeschool.main.ui.SubjectTheme

import animation.AnimationListener

class StudyCardAdapter constructor(private val subjectTheme: SubjectTheme, private val cardWidth:Int) : BaseListAdapter<StudyChapter, CardViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.view_vip_study_card,parent,false)
        val params = contentView.layoutParams
        // Inflating against the parent with attachToRoot false gives the view parent-made layout
        // params. Only their width is replaced, so every card takes cardWidth whatever the layout
        // file sets.
        params.width = cardWidth
        contentView.layoutParams = params
        return CardViewHolder(subjectTheme,contentView)
    }
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.bind(getItems()[position])
    }
    override fun onViewAttachedToWindow(holder: CardViewHolder) {
        super.onViewAttachedToWindow(holder)
        // RecyclerView calls this on every attach, including when a recycled card scrolls back in,
        // so a card fades in each time it appears.
        fadeIn(holder.itemView, object : AnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                holder.getCardView().requestLayout()
            }
        })
    }
    private fun fadeIn(view: View, listener: AnimationListener?) {
        // The fade starts from 0.2 rather than 0, so the card is never fully invisible during the
        // animation.
        val animator = ObjectAnimator.ofFloat(view,View.ALPHA,0.2f,1.0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 400
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.play(animator)
        listener?.let { animatorSet.addListener(it)  }
        animatorSet.start()
    }
}
