/*
 * An EditText that shows a cycling icon at its right end and reports keyboard dismissal.
 * setRightBtnRes loads a list of drawable ids and shows the first one. A tap released over the
 * right edge moves to the next id, wrapping to the start, and passes that id to the click
 * listener. When the back key is released while the IME is up, the IME listener gets the current
 * text and the view drops focus. Init replaces the right padding with a fixed dimension so the
 * icon sits inside it.
 */
package com.midero.homeschool.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import com.midero.homeschool.R
import com.midero.toolkit.util.dpToPx

class EditRightBtnView @JvmOverloads constructor(context:Context, attrs:AttributeSet?=null, defStyleAttr:Int=0): AppCompatEditText(context, attrs, defStyleAttr){
    interface OnImeEventListener{
        fun onImeEvent(view: EditText, txt:String)
    }

    interface OnRightBtnClickListener{
        fun onRightBtnClick(view:View, res:Int)
    }

    private val rightPadding by lazy{
        resources.getDimensionPixelSize(R.dimen.space_20px)
    }

    private var imeListener:OnImeEventListener? = null
    private var rightBtnRes:IntArray? = null
    private var rightBtnIndex:Int = 0
    private val iconSize = context.dpToPx(18f)

    private var rightDrawable:Drawable? = null

    private var optListener:OnRightBtnClickListener? = null


    init {
        setPadding(paddingLeft, paddingTop, rightPadding, paddingBottom)
    }

    fun setImeEventListener(l:OnImeEventListener){
        this.imeListener = l
    }

    fun setOptListener(l:OnRightBtnClickListener){
        this.optListener = l
    }

    /**
     * A null or empty array is ignored and any earlier ids are kept. Otherwise it restarts at
     * index 0 and shows that icon without notifying the click listener.
     */
    fun setRightBtnRes(res:IntArray?){
        if(res == null || res.isEmpty()){
            return
        }
        this.rightBtnRes = res
        rightBtnIndex = 0
        applyRightBtnRes(rightBtnIndex)
    }

    // Cycles to the next right-button resource, wrapping around at the end
    private fun advanceRightBtn(){
        // This needs setRightBtnRes to have stored a non-empty array first. With three ids and
        // index 2, the index becomes 3 and wraps to 0.
        rightBtnIndex++
        if(rightBtnIndex >= rightBtnRes!!.size){
            rightBtnIndex = 0
        }
        var res = applyRightBtnRes(rightBtnIndex)
        optListener?.onRightBtnClick(this, res)
    }

    @Synchronized
    private fun applyRightBtnRes(index:Int):Int{
        var res = rightBtnRes!![index]
        // The icon is drawn as an iconSize square (18 dp), whatever the drawable's own size.
        // setCompoundDrawables uses the bounds as set, so setBounds must run before it. The left,
        // top and bottom drawables are kept.
        rightDrawable = resources.getDrawable(res)
        rightDrawable!!.setBounds(0, 0, iconSize, iconSize)
        var compounds = compoundDrawables
        setCompoundDrawables(compounds[0], compounds[1], rightDrawable, compounds[3])
        return res
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent):Boolean {
        // This fires only on ACTION_UP, so it runs once per press. The event still goes to super,
        // so the default back handling also runs.
        if(event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP){
            imeListener?.onImeEvent(this, text!!.toString())
            clearFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent):Boolean {
        if(event.action == MotionEvent.ACTION_UP && rightDrawable != null){
            var bounds = rightDrawable?.bounds
            var rightRect  = Rect()
            val touchX = event.x.toInt()
            val touchY = event.y.toInt()
            // The hit area spans the full height, from the icon's left edge to the view's right
            // edge. For example, width 300, icon 54, paddingRight 20 and drawable padding 0 give a
            // left edge of 226.
            rightRect.left = width - bounds!!.width() - paddingRight - compoundDrawablePadding
            rightRect.right = width
            rightRect.top = 0
            rightRect.bottom = height
            if(rightRect.contains(touchX, touchY)){
                advanceRightBtn()
            }

        }
        return super.onTouchEvent(event)
    }
}
