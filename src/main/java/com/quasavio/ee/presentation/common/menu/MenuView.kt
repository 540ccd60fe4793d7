/*
 * Builds a vertical list of tappable rows from menu items and reports which item was tapped. Each
 * configure call clears the children, then for each item adds a RowButton with side margins and a
 * click handler that passes the item to onItemClickListener, with dividers only between rows.
 */
package com.quasavio.ee.presentation.common.menu

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.quasavio.ee.presentation.common.button.RowButton
import com.quasavio.ee.presentation.common.divider.addDivider
import com.quasavio.ee.presentation.getSelectableItemBackgroundId
import com.quasavio.ee.util.dp

class MenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Read when a row is tapped, so it can be set after configure; while null, taps do nothing.
     */
    var onItemClickListener: ((MenuItem) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    fun configure(items: List<MenuItem>) {
        // Clearing first lets configure run again without doubling the rows.
        removeAllViews()
        items.forEachIndexed { index, item ->
            // 메뉴 항목 버튼
            val button = RowButton(context).apply {
                configure(item.iconResId, item.title)
                setBackgroundResource(context.getSelectableItemBackgroundId())
            }
            addView(
                button,
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    marginStart = 32f.dp
                    marginEnd = 32f.dp
                }
            )
            button.setOnClickListener { onItemClickListener?.invoke(item) }
            // 구분선
            if (index < items.lastIndex) {
                // For three items, indices 0 and 1 get a divider after them and index 2 does not.
                addDivider(startMargin = 30f.dp, endMargin = 33f.dp)
            }
        }
    }
}
