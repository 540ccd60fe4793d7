/*
 * A full-screen overlay that dims the screen and slides a paged card of category details up from
 * the bottom, with a round close button sitting just above the card's top-right corner. configure
 * builds or reuses one cell per non-deal category, caching cells by id. It then installs a new
 * adapter when the ordered id list changed, or only notifies the existing one otherwise. show and
 * hide run value animators that fade the dim layer and move the pager by its measured height, and
 * scale the close button alongside. When paging comes to rest, the page listener reports the
 * category on screen through onDisplayedCategoryChanged.
 */
package com.quasavio.ee.presentation.home.categories

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.quasavio.ee.R
import com.quasavio.ee.business.home.CarClassInfo
import com.quasavio.ee.business.home.CarClassesInfo
import com.quasavio.ee.presentation.Corner
import com.quasavio.ee.presentation.RoundCornersMode
import com.quasavio.ee.presentation.applyCardStyle
import com.quasavio.ee.presentation.asRipple
import com.quasavio.ee.presentation.common.HeightWrappingViewPager
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.setInvisible
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.util.UIUtils

class CategoriesDetailsView(context: Context) : ConstraintLayout(context) {

    /**
     * Alpha 140 is the fully shown value; animateDimViewAndPager scales it by progress, so a
     * progress of 0.5 gives an alpha of 70.
     */
    val dimView = View(context).apply {
        id = R.id.v_bg
        setBackgroundColor(Color.argb(140, 0, 0, 0))
    }

    val closeButton = ImageButton(context).apply {
        id = R.id.btn_close
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.drawable.ic_close)
        setBackgroundCompat(
            shapeDrawable(
                Color.WHITE,
                UIUtils.dp(40f).toFloat(),
                Corner.values()
            ).asRipple()
        )
    }

    private val pager = HeightWrappingViewPager(context).apply {
        id = R.id.v_pager
        applyCardStyle(RoundCornersMode.TOP)
    }
    /**
     * Cells are keyed by category id, so a cell created by one configure call is reused by later
     * calls; entries are only ever added here.
     */
    private val categoriesMap = mutableMapOf<Long, CategoryDetailsCell>()

    var onDisplayedCategoryChanged: ((CarClassInfo) -> Unit)? = null
    /**
     * Each cell is paired with the category it currently shows, in page order; the adapter and the
     * page listener both read this list.
     */
    private var cells = emptyList<Pair<CategoryDetailsCell, CarClassInfo>>()
    /**
     * Holds the info from the previous configure call, so a repeated call can be skipped and a
     * changed id sequence can be detected.
     */
    private var lastInfo: CarClassesInfo? = null

    init {
        addView(dimView)
        addView(closeButton)
        addView(pager)

        ConstraintSet().apply {
            constrainWidth(dimView.id, MATCH_CONSTRAINT)
            constrainHeight(dimView.id, MATCH_CONSTRAINT)
            connect(dimView.id, START, PARENT_ID, START)
            connect(dimView.id, TOP, PARENT_ID, TOP)
            connect(dimView.id, END, PARENT_ID, END)
            connect(dimView.id, BOTTOM, PARENT_ID, BOTTOM)

            constrainWidth(closeButton.id, UIUtils.dp(40f))
            constrainHeight(closeButton.id, UIUtils.dp(40f))
            connect(closeButton.id, END, pager.id, END, UIUtils.dp(4f))
            connect(closeButton.id, BOTTOM, pager.id, TOP, UIUtils.dp(12f))

            constrainWidth(pager.id, MATCH_CONSTRAINT)
            constrainHeight(pager.id, WRAP_CONTENT)
            connect(pager.id, START, PARENT_ID, START)
            connect(pager.id, END, PARENT_ID, END)
            connect(pager.id, BOTTOM, PARENT_ID, BOTTOM)
        }.applyTo(this)

        pager.adapter = CellsPagerAdapter()
        pager.addOnPageChangeListener(PageChangedListener())
    }

    fun configure(selectedCategory: CarClassInfo?, info: CarClassesInfo) {
        val categories = info.categories.filter { !it.isDeal }
        // This is -1 when selectedCategory is null or is not among the non-deal categories, and
        // that value reaches setCurrentItem below unchanged.
        val selectedIndex =
            categories.indexOfFirst { selectedCategory != null && it.id == selectedCategory.id }

        /* nothing changed: same info and same page */
        if (info == lastInfo && selectedIndex == pager.currentItem) return
        // The ordered ids of the old and new non-deal lists are compared, so a change in
        // membership or order installs a fresh adapter. On the first call lastInfo is null, so the
        // comparison is null against a list and yields true.
        val isAdapterChanged = lastInfo?.categories?.filter { !it.isDeal }?.map { it.id } !=
                categories.map { it.id }
        lastInfo = info

        cells = categories.map { category ->
            when (categoriesMap.containsKey(category.id)) {
                true -> categoriesMap[category.id]!!
                else -> CategoryDetailsCell(context).apply { categoriesMap[category.id] = this }
            } to category
        }

        // Every cell is reconfigured, including reused ones, so their content follows the new
        // info.
        cells.forEach { (cell, category) -> cell.configure(category) }

        when (isAdapterChanged) {
            true -> pager.adapter = CellsPagerAdapter()
            else -> pager.adapter?.notifyDataSetChanged()
        }

        // The pager's height wraps its cells, so a new layout pass is requested after their
        // content changes.
        pager.requestLayout()
        pager.invalidate()
        pager.setCurrentItem(selectedIndex, false)
    }

    fun show(selectedCategory: CarClassInfo) {
        // Puts the pager one full height below its resting place before it slides up; if the pager
        // has not been laid out yet, that height is 0.
        pager.translationY = pager.height.toFloat()

        // Returns without showing anything if the category is not among the current cells, for
        // example a deal category; by then translationY has already been set.
        val cell =
            cells.firstOrNull { (_, category) -> category.id == selectedCategory.id } ?: return
        val index = cells.indexOf(cell)
        pager.setCurrentItem(index, false)

        setInvisible(false)

        animateDimViewAndPager(0f, 1f)
        // The card and dim layer start at once for 200 ms, while the button starts after 180 ms,
        // so it pops in as the card arrives.
        animateViewsScale(0f, 1f, 180, views = listOf(closeButton))
    }

    fun hide() {
        // The order is reversed: the button shrinks first, the card and dim start after 180 ms,
        // and the view turns invisible only when their animation ends.
        animateViewsScale(1f, 0f, 180, views = listOf(closeButton))
        animateDimViewAndPager(1f, 0f, 180) { setInvisible(true) }
    }

    private fun animateDimViewAndPager(
        from: Float, to: Float, delay: Long = 0,
        endBlock: (() -> Unit)? = null
    ) {
        // The height is read once, so every frame moves the same distance; at a progress of 0.25
        // the pager sits 0.75 of that height below its resting place.
        val pagerHeight = pager.height

        fun animator() = ValueAnimator.ofFloat(from, to).apply {
            duration = 200
            startDelay = delay
            addUpdateListener { animation ->
                val percentage = animation.animatedValue as Float
                dimView.setBackgroundColor(Color.argb((140 * percentage).toInt(), 0, 0, 0))
                pager.translationY = (1 - percentage) * pagerHeight
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    endBlock?.invoke()
                }
            })
        }

        animator().start()
    }

    private fun animateViewsScale(from: Float, to: Float, delay: Long = 0, views: List<View>) {
        // With no views there is nothing to scale, so no animator is created.
        if (views.isEmpty()) return

        fun animator() = ValueAnimator.ofFloat(from, to).apply {
            duration = 200
            startDelay = delay

            addUpdateListener { animation ->
                val scale = animation.animatedValue as Float
                views.forEach { view ->
                    view.scaleX = scale
                    view.scaleY = scale
                }
            }
        }

        animator().start()
    }

    private inner class CellsPagerAdapter : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A cached cell may still be attached to the pager from an earlier adapter, so it is
            // detached first, because a view cannot have two parents.
            return cells[position].first.apply {
                (parent as? ViewGroup)?.removeView(this)
                container.addView(
                    this,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                )
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount() = cells.size
        /**
         * Each page object is the cell view itself, so an equality check is enough.
         */
        override fun isViewFromObject(view: View, `object`: Any) = view == `object`
    }

    private inner class PageChangedListener : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager.SCROLL_STATE_IDLE -> {
                    // The displayed category is reported only when scrolling stops; getOrNull
                    // returns null when there are no cells, so nothing is reported then.
                    cells.getOrNull(pager.currentItem)?.second?.let {
                        onDisplayedCategoryChanged?.invoke(it)
                    }
                }
            }
        }
    }
}
