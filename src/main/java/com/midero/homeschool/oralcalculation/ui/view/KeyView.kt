/*
 * A keyboard key that draws its own background. The constructor reads colors, icons, a fixed value
 * and a category from the KeyView style attributes. setContentDrawable then builds one
 * KeyFaceDrawable for the normal state and one for the pressed state, and onTouchEvent swaps
 * between them together with the text color. value reports the string the key stands for.
 */
package com.midero.homeschool.oralcalculation.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import com.midero.homeschool.R
import com.midero.homeschool.util.bindColor
import com.midero.toolkit.util.dpToPx

class KeyView @JvmOverloads constructor(
    val ctx: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : AppCompatTextView(ctx, attrs, defStyleAttr) {

    private var pressedBackground: Drawable? = null
    private var normalBackground: Drawable? = null

    private val defaultTextColor by bindColor(R.color.font_color_primary)

    private var fixedValue: String? = null

    /**
     * Read from attribute 3 with a default of 0, and settable only inside this class.
     */
    var keyCategory = 0
        private set

    private var normalIconRes = 0
    private var pressedIconRes =  0
    private var shadowColor = 0
    private var normalColor = 0
    private var pressedColor = 0
    private var normalTextColor = 0
    private var pressedTextColor = 0

    /**
     * A non-empty fixedValue wins; otherwise the visible label is returned.
     */
    val value: String?
        get() = if (TextUtils.isEmpty(fixedValue)) text.toString() else fixedValue

    /**
     * Fallback text color for attributes 7 and 8 when the style sets neither.
     */
    private val txtColor: Int
        get() {
            return defaultTextColor
        }

    init {
        val a = ctx.obtainStyledAttributes(
            attrs,
            R.styleable.KeyView,
            defStyleAttr,
            R.style.Keyboard_KeyStyle
        )
        // Attribute indices within R.styleable.KeyView
        try {
            fixedValue = a.getString(9)
            keyCategory = a.getInt(3, 0)
            normalIconRes = a.getResourceId(4, 0)
            // The pressed icon falls back to the normal icon, so an icon key keeps its icon while
            // pressed.
            pressedIconRes = a.getResourceId(5, normalIconRes)
            shadowColor = a.getColor(6, 0)
            a.getColor(2, KeyDrawable.KEY_COLOR)
            normalColor = a.getColor(0, KeyDrawable.KEY_COLOR)
            pressedColor = a.getColor(
                1,
                KeyDrawable.KEY_SHADOW_COLOR
            )
            normalTextColor =
                a.getColor(7, txtColor)
            pressedTextColor =
                a.getColor(8, txtColor)
        } finally {
            a.recycle()
        }
        // Must run after the attributes are read, because the drawables take the colors and icon
        // ids as they are at this moment.
        this.setContentDrawable()
        setTextColor(normalTextColor)
    }

    private fun applyPressed() {
        setBackground(pressedBackground)
        setTextColor(pressedTextColor)
    }

    private fun applyNormal() {
        setBackground(normalBackground)
        setTextColor(normalTextColor)
    }

    /**
     * DOWN shows the pressed look, UP and CANCEL restore the normal look, and other actions such
     * as MOVE leave it unchanged. Passing the event to super keeps the normal click handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                applyPressed()
            }

            MotionEvent.ACTION_UP -> {
                applyNormal()
            }

            MotionEvent.ACTION_CANCEL -> {
                applyNormal()
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * The pressed face is inset 3dp more, so it draws smaller while the key is held. Calling this
     * again rebuilds both drawables and shows the normal one.
     */
    fun setContentDrawable(inset: Int = 0) {
        normalBackground = KeyDrawable.KeyFaceDrawable(ctx, shadowColor)
            .setFaceColor(normalColor)
            .setInset(inset)
            .setIconRes(normalIconRes)
        pressedBackground = KeyDrawable.KeyFaceDrawable(ctx, shadowColor)
            .setFaceColor(pressedColor)
            .setInset(inset + ctx.dpToPx(3f))
            .setIconRes(pressedIconRes)
        setBackground(normalBackground)
    }
}
