/*
 * Draws a rotating halo: the view's background is a RotatingBitmapDrawable holding the
 * buddha_light bitmap. startAnim posts a message to a Handler, and each handled message adds 6
 * degrees and posts itself again 100 ms later. The loop runs until the view detaches and its
 * pending messages are cleared.
 */
package com.midero.homeschool.reading.ui.view

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import animation.RotatingBitmapDrawable
import com.midero.homeschool.R

public class BuddhaLightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    val rotateDrawable = RotatingBitmapDrawable()

    init {
        rotateDrawable.setBitmap(
            BitmapFactory.decodeResource(
                resources, R.mipmap.
                buddha_light
            )
        )
        rotateDrawable.setColor(-1)
        background = rotateDrawable
    }

    fun startAnim() {
        // Each call starts another self-repeating chain, so two calls turn it 12 degrees per 100
        // ms; animHandler is initialized after the init block, so this must not be called from
        // init.
        animHandler.sendEmptyMessage(0)
    }

    // 每100ms旋转6度，循环执行
    val animHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            setDegrees(6f)
            sendEmptyMessageDelayed(0, 100)
        }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing all messages ends the loop; after reattaching, startAnim must be called again.
        animHandler.removeCallbacksAndMessages(null)
    }

    public fun setDegrees(float:Float){
        // Rotation accumulates: 60 ticks, about 6 s, add up to 360 degrees.
        this.rotateDrawable.setRotation(this.rotateDrawable.getRotation() + float)
        invalidate()
    }

}
