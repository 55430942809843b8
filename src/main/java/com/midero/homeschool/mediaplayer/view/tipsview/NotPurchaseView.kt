/*
 * Shows a full-size not-purchased prompt and forwards its buy and back taps to one listener. Each
 * constructor runs initView, which inflates the layout, stretches it to match the parent and wires
 * the buy and back views to the stored listener. Because the click lambdas read the field at tap
 * time, a listener passed to setOnBuyClickListener after construction is still reached.
 */
package com.midero.homeschool.mediaplayer.view.tipsview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import callback.OnBackClickListener
import com.midero.homeschool.R

class NotPurchaseView : RelativeLayout {
    private var backView: ImageView? = null
    private var buyView: View? = null
    /**
     * Null until setOnBuyClickListener is called. A buy tap does nothing while it is null, but the
     * back tap expects it to be set.
     */
    private var buyClickListener: OnBuyClickListener? = null

    constructor(context: Context): super(context){
        initView()
    }

    constructor(context: Context,attrs: AttributeSet) : super(context,attrs) {
        initView()
    }

    constructor(context: Context,attrs: AttributeSet,defStyleAttr: Int): super(context,attrs,defStyleAttr) {
        initView()
    }


    private fun initView() {
        val inflater = context.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val inflate = inflater.inflate(R.layout.alivc_dialog_not_purchase, null)
        addView(inflate, LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT))
        val buyButton = inflate.findViewById<TextView>(R.id.btn_buy)
        val msg = inflate.findViewById<TextView>(R.id.msg)
        backView = inflate.findViewById(R.id.ic_back)
        buyView = inflate.findViewById(R.id.buy)
        buyView!!.setOnClickListener { v -> buyClickListener?.onBuy() }
        backView!!.setOnClickListener { v -> buyClickListener!!.onBack() }
    }

    fun setOnBuyClickListener(l: OnBuyClickListener) {
        this.buyClickListener = l
    }

    /**
     * Extends the back callback from OnBackClickListener with onBuy, so one object handles both
     * taps.
     */
    interface OnBuyClickListener : OnBackClickListener {
        fun onBuy()
    }

    companion object
}
