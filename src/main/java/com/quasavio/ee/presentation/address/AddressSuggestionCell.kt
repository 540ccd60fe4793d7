/*
 * Builds, in code, a list row for one address suggestion: an icon on the left, a single-line title
 * above a single-line subtitle, and a thin divider along the bottom. The icon, texts and divider
 * are public so that an adapter can fill them in during binding. All positioning is done once in
 * init by cloning the layout into a ConstraintSet, adding constraints and applying it back.
 */
package com.quasavio.ee.presentation.address

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.recyclerview.widget.RecyclerView
import com.quasavio.ee.R
import com.quasavio.ee.presentation.fontFiraSansLight
import com.quasavio.ee.presentation.fontFiraSansMedium
import com.quasavio.ee.presentation.getSelectableItemBackgroundId
import com.quasavio.ee.presentation.setWidthAndHeight
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.dp

class AddressSuggestionCell(context: Context) : ConstraintLayout(context) {
    /**
     * The ConstraintSet below addresses each child by id, so the four children need distinct ids.
     */
    val icon = ImageView(context).apply { id = R.id.iv1 }
    val title = TextView(context).apply {
        id = R.id.tv1
        setTextColor(Colors.BRAND_PURPLE)
        gravity = Gravity.START
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        typeface = context.fontFiraSansMedium()
    }
    val subtitle = TextView(context).apply {
        id = R.id.tv2
        setTextColor(Color.BLACK)
        gravity = Gravity.START
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        typeface = context.fontFiraSansLight()
    }
    val divider = View(context).apply {
        id = R.id.v1
        setBackgroundColor(Colors.DIVIDER)
    }

    init {
        // RecyclerView.LayoutParams let the cell serve directly as an item view: it spans the full
        // width, and its height comes from the constraints below.
        layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        // The selectable-item background gives the row press feedback when it is tapped.
        setBackgroundResource(context.getSelectableItemBackgroundId())
        addView(icon)
        addView(title)
        addView(subtitle)
        addView(divider)
        // The views are added before the clone, so the cloned set already knows every child.
        ConstraintSet().apply {
            val layout = this@AddressSuggestionCell
            clone(layout)

            setWidthAndHeight(icon, 24F.dp, 24F.dp)
            // The icon has top and bottom both tied to the parent, so it stays vertically centred
            // whatever height the texts give the row.
            connect(icon.id, START, PARENT_ID, START, 36F.dp)
            connect(icon.id, TOP, PARENT_ID, TOP)
            connect(icon.id, BOTTOM, PARENT_ID, BOTTOM)

            // With a MATCH_CONSTRAINT width, the title fills the space between the icon's end plus
            // 18 dp and the parent's end minus 34 dp, and long text is ellipsized.
            setWidthAndHeight(title, MATCH_CONSTRAINT)
            connect(title.id, START, icon.id, END, 18F.dp)
            connect(title.id, TOP, PARENT_ID, TOP, 14F.dp)
            connect(title.id, END, PARENT_ID, END, 34F.dp)

            setWidthAndHeight(subtitle, MATCH_CONSTRAINT)
            connect(subtitle.id, START, title.id, START)
            connect(subtitle.id, TOP, title.id, BOTTOM)
            connect(subtitle.id, END, title.id, END)
            // Row height is 14 dp of top margin, plus the title and subtitle heights, plus 14 dp
            // of bottom margin.
            connect(subtitle.id, BOTTOM, PARENT_ID, BOTTOM, 14F.dp)

            setWidthAndHeight(divider, MATCH_CONSTRAINT, 1F.dp)
            // The divider runs from the icon's start to the title's end, not the full width, and
            // sits on the row's bottom edge.
            connect(divider.id, START, icon.id, START)
            connect(divider.id, END, title.id, END)
            connect(divider.id, BOTTOM, PARENT_ID, BOTTOM)

            applyTo(layout)
        }
    }
}
