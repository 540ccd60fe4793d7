/*
 * Lays out the favorites screen in code: an app bar pinned to the top and a three-column grid of
 * items filling the space beneath it. The fragment reaches both children directly.
 * createCompositions and disposeCompositions only forward to the app bar, so they must be called
 * as a pair around the view's lifetime.
 */
package com.quasavio.ee.presentation.favorites

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasavio.ee.R
import com.quasavio.ee.ui.common.AppBarView
import com.quasavio.ee.util.UIUtils

class FavoriteDriversView(context: Context) : ConstraintLayout(context) {
    internal val appBar: AppBarView
    val rvItems: RecyclerView

    init {
        appBar = AppBarView(context)
        appBar.id = R.id.app_bar
        rvItems = RecyclerView(context)
        rvItems.id = R.id.rv_items
        // Valid here because the list is sized by its constraints rather than its content, so
        // adapter changes never resize it.
        rvItems.setHasFixedSize(true)
        // Three spans: each cell gets one third of the width left after the 8 margins on both
        // sides.
        rvItems.layoutManager = GridLayoutManager(context, 3)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(rvItems)
        // Added after the list so that it draws above it.
        addView(appBar)
        val title = context.getString(com.quasavio.ee.core_ui.R.string.nav_drawer_item_favorite_drivers)
        appBar.title = title

        val cs = ConstraintSet()
        cs.constrainWidth(appBar.id, ConstraintSet.MATCH_CONSTRAINT)
        cs.constrainHeight(appBar.id, UIUtils.dp(68f))
        cs.connect(appBar.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(appBar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        cs.connect(appBar.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

        cs.constrainWidth(rvItems.id, ConstraintSet.MATCH_CONSTRAINT)
        cs.constrainHeight(rvItems.id, ConstraintSet.MATCH_CONSTRAINT)
        cs.connect(rvItems.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                UIUtils.dp(8f))
        cs.connect(rvItems.id, ConstraintSet.TOP, appBar.id, ConstraintSet.BOTTOM)
        cs.connect(rvItems.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                UIUtils.dp(8f))
        cs.connect(rvItems.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        cs.applyTo(this)
    }

    fun createCompositions() {
        appBar.createCompositions()
    }

    fun disposeCompositions() {
        appBar.disposeCompositions()
    }
}
