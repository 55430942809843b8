package com.midero.homeschool.view

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

//自定义viewPager，但是并没有修改任何东西
class SoftViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle:  Int = 0) : ViewPager(context, attrs)
