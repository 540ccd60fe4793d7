/*
 * A white card panel lists car categories in a RecyclerView, under a small drag handle, with a
 * Compose skeleton overlay and a "not operating" label placed over the list area. configure turns
 * a CarClassesInfo into a sorted list and hands it to CategoriesAdapter, which diffs it against
 * the previous list and binds each row through CategoryCellHolder. The adapter caches at most one
 * AdjustPriceViewModel, keyed by item id, for the expanded deal row. Taps are forwarded to the
 * three callback properties. Each createCompositions call should be followed by
 * disposeCompositions before the next one, since disposal removes only the first skeleton child.
 */
package com.quasavio.ee.presentation.home.categories

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.quasavio.ee.App
import com.quasavio.ee.AppComponent
import com.quasavio.ee.R
import com.quasavio.ee.business.home.CarClassInfo
import com.quasavio.ee.business.home.CarClassesInfo
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.presentation.setInvisible
import com.quasavio.ee.presentation.setWidthAndHeight
import com.quasavio.ee.presentation.setConstraintsToView
import com.quasavio.ee.presentation.setStartToStartConstraint
import com.quasavio.ee.presentation.setEndToEndConstraint
import com.quasavio.ee.presentation.setTopToTopConstraint
import com.quasavio.ee.presentation.setBottomToTopConstraint
import com.quasavio.ee.presentation.setBottomToBottomConstraint
import com.quasavio.ee.presentation.fontMontserratBold
import com.quasavio.ee.presentation.common.drawable.CircleDrawable
import com.quasavio.ee.presentation.home.HomeView
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceConfig
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceViewModel
import com.quasavio.ee.shared.deal.domain.use_case.GetDealConfig
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf
import kotlin.math.roundToInt

internal class CategoriesView(context: Context) : CardView(context) {

    /**
     * Holds every child view; the card gives it WRAP_CONTENT height, so the panel grows with the
     * list height allowed by the constraints below.
     */
    private val contentCL = ConstraintLayout(context).apply { id = R.id.v1 }

    /**
     * Pill-shaped handle: the 100dp corner radius on a 50x5dp view makes both ends fully round.
     */
    private val dragger = View(context).apply {
        id = R.id.v2
        setBackgroundCompat(shapeDrawable(Colors.PULL_BAR_HANDLE, 100f.dpf))
    }

    private val recyclerView = RecyclerView(context).apply {
        id = R.id.rv_items
        overScrollMode = View.OVER_SCROLL_NEVER
        layoutManager = LinearLayoutManager(context)
        // With change animations off, notifyItemChanged calls from collapseSelected or
        // clearAdjustPriceViewModel rebind rows without a crossfade.
        itemAnimator = DefaultItemAnimator().apply { supportsChangeAnimations = false }
    }

    /**
     * Starts hidden; it is aligned to the list's start, top and end and hosts the ComposeView
     * added by createCompositions.
     */
    private val itemsSkeleton = FrameLayout(context).apply {
        id = R.id.v3
        setInvisible(true)
    }

    val notOperatingHere = TextView(context).apply {
        id = R.id.tv_not_operating
        setText(R.string.home_label_not_operating_in_this_area)
        setTextColor(Color.BLACK)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        typeface = context.fontMontserratBold()
        gravity = Gravity.CENTER
    }

    /**
     * This is a var because configure installs a fresh adapter when the category list is empty,
     * which drops the old rows and the cached view model.
     */
    private var adapter = CategoriesAdapter()

    var onItemSelected: ((CarClassInfo) -> Unit)? = null
    var onItemReselected: ((CarClassInfo) -> Unit)? = null
    var onItemLongPressed: ((CarClassInfo) -> Unit)? = null

    init {
        radius = 10f.dpf
        setCardBackgroundColor(Color.WHITE)
        cardElevation = 0f
        addView(contentCL, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        contentCL.addView(dragger)
        contentCL.addView(recyclerView)
        contentCL.addView(itemsSkeleton)
        contentCL.addView(notOperatingHere)

        val c = ConstraintSet()

        c.setWidthAndHeight(itemsSkeleton, MATCH_CONSTRAINT)
        c.setConstraintsToView(
            itemsSkeleton, endId = recyclerView.id, topId = recyclerView.id,
            startId = recyclerView.id
        )

        c.setWidthAndHeight(dragger, 50f.dp, 5f.dp)
        c.setStartToStartConstraint(dragger, PARENT_ID)
        c.setEndToEndConstraint(dragger, PARENT_ID)
        c.setTopToTopConstraint(dragger, PARENT_ID)
        // The handle's top is on the parent and its bottom on the list top, so it sits centred in
        // the gap left by the list's top margin.
        c.setBottomToTopConstraint(dragger, recyclerView)

        c.setWidthAndHeight(recyclerView, MATCH_CONSTRAINT)
        // The list height is clamped between about 2.65 cell heights and the screen height minus
        // the pull bar, the confirm button background and 64dp.
        c.constrainMinHeight(recyclerView.id, MINIM_RECYCLER_VIEW_HEIGHT)
        c.constrainMaxHeight(recyclerView.id, MAX_RECYCLER_VIEW_HEIGHT)
        c.setConstraintsToView(
            recyclerView, startId = PARENT_ID, topId = PARENT_ID, endId = PARENT_ID,
            bottomId = PARENT_ID, tMargin = PULL_BAR_HEIGHT, bMargin = 80f.dp
        )

        // The label spans the list's height and is centred in it, with 75dp side margins.
        c.setWidthAndHeight(notOperatingHere, MATCH_CONSTRAINT)
        c.setTopToTopConstraint(notOperatingHere, recyclerView.id)
        c.setBottomToBottomConstraint(notOperatingHere, recyclerView.id)
        c.setConstraintsToView(
            notOperatingHere,
            startId = PARENT_ID,
            endId = PARENT_ID,
            sMargin = 75f.dp,
            eMargin = 75f.dp
        )

        c.applyTo(contentCL)

        // The label stays hidden until configure decides whether to show it.
        notOperatingHere.setInvisible(true)
        recyclerView.adapter = adapter
    }

    /**
     * Each call adds a new ComposeView, so repeated calls without disposeCompositions stack
     * several skeletons.
     */
    fun createCompositions() {
        itemsSkeleton.addView(
            ComposeView(context).apply { setContent(categoriesSkeletonContent) })
    }

    fun disposeCompositions() {
        val count = itemsSkeleton.childCount
        if (count > 0) {
            (itemsSkeleton.getChildAt(0) as ComposeView).apply {
                disposeComposition()
                itemsSkeleton.removeView(this)
            }
        }
    }

    fun clearAdjustPriceViewModel() {
        adapter.clearAdjustPriceViewModel()
    }

    /**
     * An empty list gets a new adapter, whose replace then returns early, so the next non-empty
     * list arrives through the full-refresh path instead of a diff.
     */
    fun configure(info: CarClassesInfo, selectedFirst: Boolean) {
        if (info.categories.isEmpty()) {
            adapter = CategoriesAdapter()
            recyclerView.adapter = adapter
        }

        // Deal items start expanded only when selected and the selection is pinned to the top
        val items = info.categories
            .map { item -> if (item.isDeal) item.copy(expanded = item.selected && selectedFirst) else item }
            .sortedBy { if (selectedFirst && it.selected) Int.MIN_VALUE else it.position }

        // isDirectRequestEnabled is what switches long-press handling on for the rows.
        adapter.replace(items, info.isDirectRequestEnabled)

        // The skeleton shows only while loading, and the label shows only when neither loading nor
        // auto search applies.
        itemsSkeleton.setInvisible(!info.isLoading)
        notOperatingHere.setInvisible(info.isLoading || info.isAutoSearchEnabled)
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    /**
     * Returns (null, null) when no row is selected; it may create and cache a view model for the
     * selected item.
     */
    fun selectedItem(): Pair<CarClassInfo?, AdjustPriceViewModel?> = adapter.selectedItem()

    fun itemsCount() = adapter.itemCount

    fun collapseSelected() {
        adapter.collapseSelected()
    }

    inner class CategoryCellHolder(val cell: CategoryVerticalCell) :
        RecyclerView.ViewHolder(cell) {

        fun bind(
            model: CarClassInfo,
            adjustPriceViewModel: AdjustPriceViewModel?,
            longPressEnabled: Boolean
        ) {
            // Selected rows use the selected background and other rows use white; both are set on
            // every bind because holders are reused.
            val bgColor =
                if (model.selected) CategoryVerticalCell.BG_COLOR_SELECTED else Color.WHITE
            cell.setBackgroundColor(bgColor)
            cell.carBgColor.setBackgroundCompat(
                CircleDrawable().apply { setColor(model.iconBgColor) })
            // A null icon leaves whatever icon the reused cell already shows.
            model.icon?.let { cell.changeCarIcon(it) }

            // The badge circle is brand red on a selected row and brand purple otherwise, and the
            // badge is hidden when there is no badge resource.
            model.iconBadge?.let { resId ->
                cell.badgeImage.setImageResource(resId)
                val badgeBgColor =
                    if (model.selected) Colors.BRAND_RED else Colors.BRAND_PURPLE
                cell.badgeImage.background =
                    CircleDrawable().apply { setColor(badgeBgColor) }
            }

            cell.badgeImage.isVisible = model.iconBadge != null
            // Rows that cannot be requested are dimmed to 60% alpha on both image and title.
            cell.carImage.alpha = if (model.isRequestable) 1f else 0.6f
            cell.title.text = model.title
            cell.title.alpha = if (model.isRequestable) 1f else 0.6f

            val eta = cell.resources.getString(R.string.min)
            // For example, an eta of 5 with a "Min" string gives "5 min"; a null eta gives an
            // empty text, and a deal blocked by a missing destination shows the set-destination
            // prompt.
            cell.eta.text = when {
                model.isRequestable -> model.eta?.let { "$it $eta" }.orEmpty().lowercase()
                model.isDeal && model.isDisabledByNoDestination -> context.getString(R.string.deal_feature_set_dest_title)
                else -> ""
            }

            // For deals, the prefix appears only when a non-blank price exists, picking the
            // delivery or recommended-price wording; other items show their own prefix in upper
            // case, or none.
            cell.pricePrefix.text =
                if (model.isDeal)
                    model.price.price?.takeIf { it.isNotBlank() }?.let {
                        if (model.isDelivery) context.getString(
                            R.string.home_category_price_not_determined_prefix
                        ) else context.getString(R.string.deal_category_recommended_price_title)
                    }
                else model.price.prefix?.uppercase()

            // The crossed-out price is padded with spaces, and a null full price clears it.
            cell.crossedPrice.text = model.price.fullPrice?.let { " $it " }

            cell.price.text = model.price.price

            // The busy marker shows for non-requestable rows, and the animation runs only for a
            // selected row that is requestable.
            cell.busy.setInvisible(model.isRequestable)
            cell.runAnimation(model.selected && model.isRequestable)

            // The adapter passes a view model only for expanded deals, so this shows the
            // adjust-price view just for a selected, expanded, non-delivery deal.
            if (model.selected && model.isDeal && !model.isDelivery && adjustPriceViewModel != null) {
                cell.showAdjustPriceView(adjustPriceViewModel)
            } else {
                cell.hideAdjustPriceView()
            }

            // Listeners are set again on each bind so the lambdas capture the current model;
            // tapping the selected row reports a reselect, and any other row gets haptic feedback
            // and a select.
            cell.setOnClickListener {
                if (model.selected) onItemReselected?.invoke(model) else {
                    App.instance.performHapticFeedbackLongPress()
                    onItemSelected?.invoke(model)
                }
            }

            // The long click is always consumed, even when a busy item skips the callback; the
            // listener is cleared when disabled so a reused cell drops an earlier one.
            if (longPressEnabled)
                cell.setOnLongClickListener {
                    if (!model.isBusy) onItemLongPressed?.invoke(model)
                    true
                }
            else
                cell.setOnLongClickListener(null)
        }

        /**
         * The cell's composition is disposed when RecyclerView recycles the holder.
         */
        fun onRecycle() {
            cell.composeView.disposeComposition()
        }
    }

    inner class CategoriesAdapter : RecyclerView.Adapter<CategoryCellHolder>() {
        private var items: List<CarClassInfo> = emptyList()

        private var longPressEnabled = false

        /**
         * Pairs an item id with its view model; at most one is cached at a time.
         */
        private var adjustPriceViewModel: Pair<Long, AdjustPriceViewModel>? = null

        fun selectedItem(): Pair<CarClassInfo?, AdjustPriceViewModel?> {
            val item = items.find { it.selected }
                ?: return null to null
            return item to getAdjustPriceViewModel(item)
        }

        /**
         * Only the first selected and expanded row is collapsed; rebinding it then passes no view
         * model, so the adjust-price view hides.
         */
        fun collapseSelected() {
            val index = items.indexOfFirst { it.selected && it.expanded }
            if (index >= 0) {
                items = items.mapIndexed { position, info ->
                    if (position == index) info.copy(expanded = false)
                    else info
                }
                notifyItemChanged(index)
            }
        }

        /**
         * The row that owned the view model is rebound; if it is still an expanded deal, binding
         * builds a fresh view model.
         */
        fun clearAdjustPriceViewModel() {
            val oldValue = adjustPriceViewModel
            adjustPriceViewModel = null
            oldValue?.let {
                val index = items.indexOfFirst { info -> info.id == oldValue.first }
                if (index >= 0) notifyItemChanged(index)
            }
        }

        /**
         * The cached view model is dropped whenever the selected id changes, including a change to
         * or from no selection.
         */
        fun replace(items: List<CarClassInfo>, longPressEnabled: Boolean) {
            this.longPressEnabled = longPressEnabled

            val selectedItemOld = this.items.find { it.selected }
            val selectedItemNew = items.find { it.selected }

            if (selectedItemOld?.id != selectedItemNew?.id) {
                adjustPriceViewModel = null
            }

            if (this.items.isEmpty() && items.isEmpty()) {
                adjustPriceViewModel = null; return
            }
            // When the list goes from empty to filled there is nothing to diff, so the whole data
            // set is refreshed.
            if (this.items.isEmpty() && items.isNotEmpty()) {
                this.items = items
                adjustPriceViewModel = null
                notifyDataSetChanged()
                return
            }

            // The diff is computed against the old list before the field is replaced, and the
            // field must hold the new list before the dispatched notifications lead to binds.
            val diffCallback = DiffUtilCallback(oldList = this.items, newList = items)
            val diffResult = DiffUtil.calculateDiff(diffCallback)

            this.items = items
            diffResult.dispatchUpdatesTo(this)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryCellHolder {
            val cell = CategoryVerticalCell(parent.context)
            // Setting the recycler's lifecycle and saved-state owners on each cell lets Compose
            // content inside the cell find them on the cell itself.
            cell.setViewTreeLifecycleOwner(recyclerView.findViewTreeLifecycleOwner())
            cell.setViewTreeSavedStateRegistryOwner(recyclerView.findViewTreeSavedStateRegistryOwner())
            return CategoryCellHolder(cell)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: CategoryCellHolder, position: Int) {
            val item = items[position]
            // Only expanded deal rows look up or create a view model; every other row binds with
            // null.
            val adjustPriceViewModel =
                if (item.isDeal && item.expanded) getAdjustPriceViewModel(item) else null
            holder.bind(item, adjustPriceViewModel, longPressEnabled)
        }

        override fun onViewRecycled(holder: CategoryCellHolder) {
            holder.onRecycle()
        }

        // Reuses the cached view model for the same item unless its price was left untouched
        private fun getAdjustPriceViewModel(model: CarClassInfo): AdjustPriceViewModel? {
            val adjustPriceModel = adjustPriceViewModel
            if (adjustPriceModel != null) {
                val (viewModelId, viewModel) = adjustPriceModel
                if (viewModelId != model.id) {
                    adjustPriceViewModel = null
                } else {
                    val currentPrice = viewModel.priceFlow.value
                    if (currentPrice == viewModel.initialPrice) {
                        adjustPriceViewModel = null
                    }
                }
            }

            // If the cache survived those checks, for example id 7 whose price moved from 100 to
            // 120, it is reused; if the price were still 100, a new one is built from the model's
            // current price.
            adjustPriceViewModel?.second?.let { return it }

            val price = model.price.priceRaw
            val currency = model.price.currencyCode

            // Without a raw price or currency code nothing is created or cached; otherwise limits
            // and step come from the deal config obtained through Koin, and the result is cached
            // under the item id.
            return if (price == null || currency == null) {
                null
            } else {
                val config = AppComponent.koin.get<GetDealConfig>().invoke()
                val viewModel = AdjustPriceViewModel(
                    initialPrice = price,
                    currencyCode = currency,
                    config = AdjustPriceConfig(
                        priceMinFactor = config.needAdjustPriceMinMultiplyFactor,
                        priceMaxFactor = config.needAdjustPriceMaxMultiplyFactor,
                        step = config.needAdjustPriceStep
                    )
                )
                adjustPriceViewModel = model.id to viewModel
                viewModel
            }
        }
    }

    companion object {
        /**
         * These getters are recomputed on every access; with a cell height of 100px the minimum is
         * 265px.
         */
        val MINIM_RECYCLER_VIEW_HEIGHT get() = (CategoryVerticalCell.CELL_HEIGHT * 2.65f).roundToInt()
        val MAX_RECYCLER_VIEW_HEIGHT get() = Device.screenHeight() - PULL_BAR_HEIGHT - HomeView.CONFIRM_CATEGORY_BTN_BG_HEIGHT - 64f.dp
        val PULL_BAR_HEIGHT get() = 25f.dp

        /**
         * The height is the pull bar plus the cells plus the confirm button background; with
         * values of 50, 150 and 200px, 2.5 items give 50 + 375 + 200 = 625px.
         */
        fun heightForItemsCount(itemsCount: Float) =
            (PULL_BAR_HEIGHT.toFloat() +
                itemsCount * CategoryVerticalCell.CELL_HEIGHT +
                HomeView.CONFIRM_CATEGORY_BTN_BG_HEIGHT)
                .roundToInt()
    }
}
