/*
 * Appends a thin view in Colors.DIVIDER to a LinearLayout, running across the layout's flow. A
 * horizontal layout gets a vertical line and a vertical layout gets a horizontal one. The line
 * fills the parent along its length.
 */
package com.quasavio.ee.presentation.common.divider

import android.app.ActionBar
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.getDp

fun LinearLayout.addDivider(
        size: Int = 1f.getDp(),
        startMargin: Int = 0,
        endMargin: Int = 0
): View {
    val divider = View(context)
    divider.setBackgroundColor(Colors.DIVIDER)

    val dividerParams: ActionBar.LayoutParams
    // In a horizontal layout, size is the width and the margins trim the top and bottom. Otherwise
    // size is the height and the margins trim the start and end.
    if (orientation == LinearLayout.HORIZONTAL) {
        dividerParams = ActionBar.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT)
        dividerParams.topMargin = startMargin
        dividerParams.bottomMargin = endMargin
    } else {
        dividerParams = ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
        dividerParams.marginStart = startMargin
        dividerParams.marginEnd = endMargin
    }
    addView(divider, dividerParams)
    // The added view is returned so the caller can restyle or remove it.
    return divider
}
