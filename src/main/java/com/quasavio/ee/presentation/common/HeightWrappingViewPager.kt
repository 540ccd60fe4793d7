package com.quasavio.ee.presentation.common

import android.content.Context
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that honours WRAP_CONTENT height: it takes the height of its tallest page. A plain
 * ViewPager fills all the height it is offered.
 */
class HeightWrappingViewPager(context: Context) : ViewPager(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            var maxHeight = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                maxHeight = maxOf(maxHeight, child.measuredHeight)
            }
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight + paddingTop + paddingBottom, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
