/*
 * Lays out one purchase row: the name sits at the left edge, the description follows it after a
 * fixed gap, and the price is flush right. onMeasure finds the three children by id and stores
 * their widths in fields that onLayout then reads, so a measure pass must come before any layout.
 */
package com.midero.homeschool.paycenter.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.midero.homeschool.R
import com.midero.toolkit.util.dpToPx

class SettlementPurchaseItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr:Int=0
) :ViewGroup(context,attrs,defStyleAttr){

    private val spacing:Int = dpToPx(context,4f)

    private lateinit var priceView:View
    private lateinit var nameView:View
    private lateinit var desView:View

    private var priceWidth=0
    private var nameWidth=0
    private var desWidth=0
    private var width=0
    private var height=0

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Every child spans the full height taken from the measure spec, whatever its own measured
        // height.
        priceView.layout(width - priceWidth,0,width, height)
        nameView.layout(0,0,nameWidth,height)
        desView.layout(nameWidth+spacing,0,nameWidth+spacing+desWidth,height)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        width = MeasureSpec.getSize(widthMeasureSpec)
        height = MeasureSpec.getSize(heightMeasureSpec)
        measureChildren(widthMeasureSpec,heightMeasureSpec)
        setMeasuredDimension(width,height)

        priceView = findViewById(R.id.item_price_view)
        nameView = findViewById(R.id.item_name_view)
        desView = findViewById(R.id.item_des_view)

        priceWidth = priceView.measuredWidth
        nameWidth = nameView.measuredWidth
        desWidth = desView.measuredWidth

        // Shrink the name so that name, description and price fit on one line
        if (nameWidth + desWidth + spacing>=width - priceWidth-spacing){
            // Example with spacing 4: width 300, price 60, description 50 and name 200 give 254 ≥
            // 236, so the name is remeasured to exactly 182. The description is never shrunk, and
            // a negative remainder becomes 0.
            nameView.measure(MeasureSpec.makeMeasureSpec((width - priceWidth-spacing-desWidth-spacing).coerceAtLeast(0),MeasureSpec.EXACTLY),heightMeasureSpec)
            nameWidth = nameView.measuredWidth
        }
    }
}
