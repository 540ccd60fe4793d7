/*
 * Shows a list of drivers in a bottom sheet, with a second details sheet inside it, and drives
 * ride requests from that list. The view is itself the outer sheet: BottomSheetBehavior.from(this)
 * gets its behavior when the view is attached. A DriversViewViewModel kept in this view's own
 * ViewModelStore publishes LiveData. Observers push that data into the adapter, the details cell,
 * the loaders and the delegate, and clicks and long presses are sent back to the view model. A
 * CustomViewLifecycleOwner is moved to created in init, started on attach and stopped on detach,
 * so observers only deliver while the view is attached.
 */
package com.quasavio.ee.presentation.drivers

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.quasavio.ee.App
import com.quasavio.ee.business.drivers.DriversItemModel
import com.quasavio.ee.business.drivers.DriversService
import com.quasavio.ee.business.drivers.EmptySpaceModel
import com.quasavio.ee.hideKeyboard
import com.quasavio.ee.presentation.common.CardAlertView
import com.quasavio.ee.presentation.common.CustomViewLifecycleOwner
import com.quasavio.ee.presentation.common.LockableBottomSheetBehavior
import com.quasavio.ee.presentation.common.collapse
import com.quasavio.ee.presentation.common.expand
import com.quasavio.ee.presentation.common.hide
import com.quasavio.ee.presentation.common.isCollapsed
import com.quasavio.ee.presentation.common.isExpanded
import com.quasavio.ee.presentation.common.isHidden
import com.quasavio.ee.presentation.common.isSettling
import com.quasavio.ee.presentation.common.readableBottomSheetState
import com.quasavio.ee.presentation.home.HomeView
import com.quasavio.ee.presentation.setInvisible
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.util.getDp
import com.quasavio.ee.util.getDpf
import com.quasavio.ee.util.log.L

/**
 * The container holds one DriversView filling its bounds, and the host receives sheet and request
 * events through the Delegate.
 */
class DriversContainerView(
  context: Context,
  driversService: DriversService
) : FrameLayout(context) {

  companion object {
    private const val TAG = "DriversContainerView"
    /**
     * The highest alpha of the dim view, reached when the details sheet is fully expanded; a slide
     * offset of 0.5 gives an alpha of 0.46.
     */
    private const val DETAILS_DIM_ALPHA = 0.92f
  }

  /**
   * paymentMethod is read at request time; when it is null, a request attempt returns without
   * doing anything.
   */
  interface Delegate {
    val paymentMethod: PaymentMethodUiModel?

    fun onSlide(offset: Float)
    fun onExpanded()
    fun onCollapsed()
    fun onDetailsExpanded()
    fun onDetailsCollapsed()
    fun onRequestStarted()
    fun onRequestCanceled()
  }

  /**
   * Tracks the outer sheet. Only the settled expanded and collapsed states set the offset here;
   * states in between are left to onSlide.
   */
  private inner class MainBSCallback : BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
      L.d(
        TAG,
        "MainBSCallback#onStateChanged[newState:${readableBottomSheetState(newState)}]"
      )

      if (behavior.isExpanded()) {
        view.applyOffset(1f)
        delegate?.onExpanded()
      } else if (behavior.isCollapsed()) {
        view.applyOffset(0f)

        // The list is moved back to its first item each time the sheet collapses.
        scrollToPosition(0)

        delegate?.onCollapsed()
      }

      // The drag handle is hidden while expanded and shown in every other state.
      view.dragger.setInvisible(isExpanded)
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {

      if (slideOffset.isNaN()) {
        return
      }

      // Offsets below 0, as reported between hidden and collapsed, are clamped, so views and the
      // delegate only ever see 0..1.
      val offset = slideOffset.coerceIn(0f, 1f)
      view.applyOffset(offset)

      delegate?.onSlide(offset)
    }
  }

  /**
   * Tracks the nested details sheet, which dims the list behind it and blocks outer dragging while
   * open.
   */
  private inner class DetailsBottomSheetCallback : BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
      L.d(
        TAG,
        "DetailsBottomSheetCallback#onStateChanged[newState:${readableBottomSheetState(newState)}]"
      )

      // Outer dragging depends on the details sheet being hidden, so it is checked again on every
      // details state change.
      refreshBehaviorAllowUserDragging()

      when (newState) {
        BottomSheetBehavior.STATE_EXPANDED -> {
          view.toTopButton.setElevationEnabled(false)
          updateDetailsDimViewAlpha(1f)

          delegate?.onDetailsExpanded()
        }

        // Resets everything for the next opening: clears the selection, removes the dim and hides
        // the coordinator. It also shrinks the photo to 0.1 and shifts the labels by 30dp, so
        // renderDriverDetails animates them in next time.
        BottomSheetBehavior.STATE_HIDDEN -> {
          view.toTopButton.setElevationEnabled(true)
          unBookSelected()

          updateDetailsDimViewAlpha(0f)
          view.coordinator.setInvisible(true)

          view.detailsCell.setDriverPhotoScaleAndLabelsTranslation(0.1f, 30f.getDpf())

          delegate?.onDetailsCollapsed()
        }
      }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
      val offset = slideOffset.coerceIn(0f, 1f)
      updateDetailsDimViewAlpha(offset)
    }
  }

  /**
   * Reads item count and items straight from the view model, so it must be notified after the view
   * model's list changes.
   */
  private inner class DriversAdapter : RecyclerView.Adapter<ListItemHolder>() {

    private val viewTypeDriver = 1
    private val viewTypeEmptySpace = 2
    private val viewTypeEmptySpaceHalfSize = 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemHolder {
      return when (viewType) {
        viewTypeDriver -> DriversViewHolder(
          DriversViewCell(parent.context)
        )

        viewTypeEmptySpace -> {
          val cell = DriversEmptySpaceViewCell(parent.context, 1f)
          EmptySpaceViewHolder(cell)
        }

        viewTypeEmptySpaceHalfSize -> {
          val cell = DriversEmptySpaceViewCell(parent.context, 0.5f)
          EmptySpaceViewHolder(cell)
        }

        else -> throw RuntimeException("Invalid viewType $viewType")
      }
    }

    override fun getItemCount(): Int {
      return viewModel.itemsCount()
    }

    /**
     * A missing item at a position is shown as a half-size empty space instead of failing.
     */
    override fun getItemViewType(position: Int): Int {
      return when (val item = viewModel.itemAt(position)) {
        null -> viewTypeEmptySpaceHalfSize
        is DriversItemModel -> viewTypeDriver
        is EmptySpaceModel -> if (item.halfSize) {
          viewTypeEmptySpaceHalfSize
        } else {
          viewTypeEmptySpace
        }
      }
    }

    override fun onBindViewHolder(holder: ListItemHolder, position: Int) {
      // Holders are reused, so listeners are cleared first; otherwise an empty-space holder could
      // keep a driver's click handler.
      holder.itemView.setOnClickListener(null)
      holder.itemView.setOnLongClickListener(null)

      if (holder !is DriversViewHolder) return

      val model = viewModel.itemAt(position) as? DriversItemModel ?: return

      holder.bind(model)
      // The first tap on a collapsed sheet only expands it; once expanded, a tap opens the details
      // of that position.
      holder.itemView.setOnClickListener {
        L.d(TAG, "onItemClicked[position:$position]")
        if (!behavior.isExpanded()) {
          expand()
        } else {
          viewModel.prepareCurrentDetailsModel(position)
          renderDriverDetails()
        }
      }
      holder.cell.favorite.setOnClickListener {
        viewModel.toggleDriverFavorite(position)
      }
      // The long press is always consumed. A request starts only when the sheet is expanded and
      // the driver is not already requesting, hidden or disabled.
      holder.itemView.setOnLongClickListener {
        L.d(TAG, "onItemLongClicked[position:$position]")
        if (!behavior.isExpanded()) return@setOnLongClickListener true

        val driver = viewModel.itemAt(position) as? DriversItemModel
        if (driver == null) return@setOnLongClickListener true

        if (driver.isRequesting || driver.isHidden || driver.isDisabled) {
          // NOP
        } else {
          // The tag carries the list position to the requestStarted observer, which reads it back
          // when fromList is true.
          view.detailsCell.order.tag = position
          promptRideReasonIfNeededAndRequestDriver(driver, fromList = true)
        }
        true
      }
    }

    override fun onViewRecycled(holder: ListItemHolder) {
      holder.onRecycle()
    }
  }

  var delegate: Delegate? = null

  /**
   * Set from outside with setDraggingForceBlocked; when true, it overrides every other condition
   * that allows outer dragging.
   */
  private var draggingForceBlocked = false

  private val view = DriversView(context)
  private val viewModelStore = ViewModelStore()
  /**
   * Scoped to viewModelStore, which is cleared when the view is detached.
   */
  internal val viewModel = ViewModelProvider(
    viewModelStore,
    DriversViewViewModel.FACTORY(driversService)
  ).get(DriversViewViewModel::class.java)
  private val lifecycleOwner = CustomViewLifecycleOwner()
  private val mainBSCallback = MainBSCallback()
  /**
   * Assigned only in onAttachedToWindow; any use before the first attach throws.
   */
  private lateinit var behavior: LockableBottomSheetBehavior<DriversContainerView>

  private val closedVisibleAreaHeight = 108f.getDp()
  private var closedHeight: Int = 228f.getDp()

  /**
   * When the list has at least one item, the peek includes the extra visible area; for example,
   * closedHeight 228dp gives a 336dp peek.
   */
  private val setPeekHeightAction = Runnable {
    val showVisibleArea = view.recyclerView.adapter?.itemCount?.let { it >= 1 } == true
    if (showVisibleArea) {
      behavior.setPeekHeight(closedHeight + closedVisibleAreaHeight, true)
    } else {
      behavior.setPeekHeight(closedHeight, true)
    }
  }

  val isExpanded: Boolean
    get() = behavior.isExpanded()

  init {
    // Clickable and focusable so that touches on the sheet are taken by the container.
    isClickable = true
    isFocusable = true
    isFocusableInTouchMode = true
    addView(
      view,
      FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    )

    // The details callback is added once here, but the main callback is added again on each
    // attach.
    view.detailsBehavior.addBottomSheetCallback(DetailsBottomSheetCallback())

    lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    L.d(TAG, "onAttachedToWindow")

    view.applyOffset(0f)

    // The cast requires the layout params of this view to carry a LockableBottomSheetBehavior.
    behavior = BottomSheetBehavior.from(this) as LockableBottomSheetBehavior<DriversContainerView>
    behavior.setPeekHeight(closedHeight)
    // Removing before adding stops repeated attaches from registering the callback twice.
    behavior.removeBottomSheetCallback(mainBSCallback)
    behavior.addBottomSheetCallback(mainBSCallback)

    initClickListeners()
    initObservers()

    lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_START)
  }

  override fun onDetachedFromWindow() {
    L.d(TAG, "onDetachedFromWindow")

    delegate = null

    lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    viewModelStore.clear()

    super.onDetachedFromWindow()
  }

  fun setClosedHeight(height: Int) {
    if (closedHeight == height) return
    closedHeight = height

    // Before attach, the peek height is set at once without animation; after attach, it goes
    // through the delayed updatePeekHeight.
    if (!ViewCompat.isAttachedToWindow(this)) {
      behavior.setPeekHeight(closedHeight)
      return
    }

    updatePeekHeight()
  }

  fun refresh(force: Boolean = false) {
    L.d(TAG, "refresh[force:$force]")

    viewModel.reloadDrivers(forceRefresh = force)
  }

  fun expand() {
    L.d(TAG, "expand")

    behavior.expand()
  }

  /**
   * Handles back in priority order: pending refresh tasks, an active request, open details, then
   * an expanded sheet. It returns true when any of these consumed the press.
   */
  fun onBackPressed(): Boolean {
    L.d(TAG, "onBackPressed")

    if (App.appService.isProcessingRefreshTasks()) {
      return true
    }

    if (viewModel.isRequesting()) {
      viewModel.cancelRequest()
      return true
    }

    if (view.detailsBehavior.isExpanded()) {
      view.detailsBehavior.hide()
      unBookSelected()
      return true
    }

    // Collapsing cancels any running refresh and starts a fresh reload for the collapsed list.
    if (behavior.isExpanded()) {
      viewModel.cancelRefreshDrivers()
      viewModel.reloadDrivers()
      behavior.collapse()
      return true
    }

    return false
  }

  private fun initClickListeners() {
    // While a request runs, this button cancels it through the same back handling.
    view.cancelRequest.setOnClickListener {
      onBackPressed()
    }

    view.toTopButton.setOnClickListener { onBackToTopClicked() }

    view.detailsDimView.setOnClickListener { onOutsideAreaClicked() }

    view.detailsCell.favorite.setOnClickListener { viewModel.toggleDriverFavorite() }
    view.detailsCell.order.setOnClickListener {
      val model = viewModel.currentDetailsModel ?: return@setOnClickListener
      promptRideReasonIfNeededAndRequestDriver(model, fromList = false)
    }
    view.detailsCell.close.setOnClickListener { onBackPressed() }
  }

  private fun initObservers() {
    // Observers left from an earlier attach are removed, so re-attaching does not deliver each
    // event twice.
    listOf(
      viewModel.loading, viewModel.contentLoading, viewModel.driversChanged,
      viewModel.driverDetailsChanged, viewModel.driverChanged, viewModel.requestStarted,
      viewModel.requestCanceled, viewModel.error
    ).forEach { it.removeObservers(lifecycleOwner) }

    viewModel.loading.observe(lifecycleOwner) {
      it ?: return@observe

      if (it) {
        view.defaultLoader.startAnimating()
      } else {
        view.defaultLoader.stopAnimating()
      }
    }

    viewModel.contentLoading.observe(lifecycleOwner) {
      it ?: return@observe

      view.shimmer.setDisplayed(it)
      view.recyclerView.setInvisible(it)
    }

    // A new list scrolls to the top, then dragging and peek height are recalculated for the new
    // item count.
    viewModel.driversChanged.observe(lifecycleOwner) {
      it ?: return@observe

      view.recyclerView.adapter?.notifyDataSetChanged()
      scrollToPosition(0)

      refreshBehaviorAllowUserDragging()
      updatePeekHeight()
    }

    viewModel.driverDetailsChanged.observe(lifecycleOwner) {
      it ?: return@observe

      renderDriverDetails()
    }

    viewModel.driverChanged.observe(lifecycleOwner) { position ->
      position ?: return@observe

      view.recyclerView.adapter?.notifyItemChanged(position)

      // When collapsed, a change to the driver in the first visible row causes a full refresh.
      if (behavior.isCollapsed()) {
        val firstVisibleItemPosition = (view.recyclerView.layoutManager as? LinearLayoutManager)
          ?.findFirstVisibleItemPosition()

        if (position == firstVisibleItemPosition) {
          refresh()
        }
      }
    }

    viewModel.requestStarted.observe(lifecycleOwner) { fromList ->
      fromList ?: return@observe

      L.d(TAG, "requestStarted[fromList:$fromList]")

      // Disable details closing while request in any way
      view.detailsBehavior.setAllowUserDragging(false)

      // For list requests, the details are filled from the position stored in the order button's
      // tag.
      if (fromList) {
        val position = view.detailsCell.order.tag as? Int ?: return@observe
        viewModel.prepareCurrentDetailsModel(position)
        renderDriverDetails()
      }

      delegate?.onRequestStarted()

      view.cancelRequest.setInvisible(false)
    }

    viewModel.requestCanceled.observe(lifecycleOwner) {
      it ?: return@observe

      delegate?.onRequestCanceled()

      view.cancelRequest.setInvisible(true)
      // Clears the selection, force-reloads the list and allows details dragging again.
      unBookSelectedAndRefreshList()
    }

    viewModel.error.observe(lifecycleOwner) {
      it ?: return@observe
      CardAlertView.default(view.context, it)
        .showInContainer(view)
    }

    with(view) {
      // Listeners are cleared before adding one, and a new adapter is set on each attach.
      recyclerView.clearOnScrollListeners()
      recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          onListScrolled()
        }
      })
      recyclerView.adapter = DriversAdapter()
    }
  }

  /**
   * Debounces peek changes: each call cancels the pending one and waits 2 seconds, while an empty
   * list sets closedHeight at once.
   */
  private fun updatePeekHeight() {
    removeCallbacks(setPeekHeightAction)

    if (view.recyclerView.adapter?.itemCount?.let { it >= 1 } != true) {
      behavior.setPeekHeight(closedHeight, true)
      return
    }

    postDelayed(setPeekHeightAction, 2000L)
  }

  private fun scrollToPosition(position: Int) {
    val adapter = view.recyclerView.adapter
    // Skips scrolling when there is no adapter or the list is empty.
    if (adapter == null || adapter.itemCount < 1) return

    (view.recyclerView.layoutManager as? LinearLayoutManager)
      ?.scrollToPositionWithOffset(position, 0)
  }

  private fun onListScrolled() {
    val layoutManager = view.recyclerView.layoutManager as? LinearLayoutManager ?: return

    // The to-top button appears once the first visible position is 2 or more; for example,
    // positions 0 and 1 keep it hidden.
    val visible = layoutManager.findFirstVisibleItemPosition() >= 2
    if (visible) {
      view.toTopButton.show()
    } else {
      view.toTopButton.hide()
    }
  }

  private fun onBackToTopClicked() {
    L.d(TAG, "onBackToTopClicked")

    this.view.recyclerView.scrollToPosition(0)
    // A forced reload follows the jump to the top.
    viewModel.reloadDrivers(forceRefresh = true)
  }

  private fun renderDriverDetails() {
    L.d(TAG, "renderDriverDetails")

    val model = viewModel.currentDetailsModel ?: return
    view.detailsCell.bind(model)

    // If details are already open, only the bound data changes and there is no new expand or
    // animation.
    if (view.detailsBehavior.isExpanded()) return

    view.detailsBehavior.expand()
    view.coordinator.setInvisible(false)

    // The value runs from 1 to 0, so the scale grows from 0 to 1 and the labels move from 30dp to
    // 0. Halfway through, the scale is 0.5 and the shift is 15dp.
    if (view.detailsCell.driverPhoto.scaleX != 1f) {
      ValueAnimator.ofFloat(1f, 0f).apply {
        duration = 200L
        startDelay = 150L
        addUpdateListener {
          val shift = it.animatedValue as Float
          val yTranslation = 30f.getDpf() * shift
          view.detailsCell.setDriverPhotoScaleAndLabelsTranslation(
            scale = 1f - shift,
            tx = yTranslation
          )
        }
      }.start()
    }
  }

  private fun unBookSelected() {
    L.d(TAG, "unBookSelected")

    // Clearing the current details model and allowing details dragging again undoes the lock set
    // when a request starts.
    viewModel.prepareCurrentDetailsModel(null)
    view.detailsBehavior.setAllowUserDragging(true)
  }

  private fun unBookSelectedAndRefreshList() {
    L.d(TAG, "unBookSelectedAndRefreshList")

    viewModel.prepareCurrentDetailsModel(null)
    viewModel.reloadDrivers(forceRefresh = true)
    view.detailsBehavior.setAllowUserDragging(true)
  }

  private fun onOutsideAreaClicked() {
    L.d(TAG, "onOutsideAreaClicked")

    // Taps on the dim area are ignored while the details sheet is settling or a request is
    // running.
    if (view.detailsBehavior.isSettling()) return

    if (viewModel.isRequesting()) return

    onBackPressed()
  }

  private fun refreshBehaviorAllowUserDragging() {
    val itemsCount = view.recyclerView.adapter?.itemCount ?: 0
    // Outer dragging needs all three conditions: not force-blocked, details hidden and at least
    // one list item.
    behavior.setAllowUserDragging(
      !draggingForceBlocked && view.detailsBehavior.isHidden() && itemsCount > 0
    )
  }

  fun setDraggingForceBlocked(blocked: Boolean) {
    draggingForceBlocked = blocked
    refreshBehaviorAllowUserDragging()
  }

  private fun updateDetailsDimViewAlpha(offset: Float) {
    view.detailsDimView.alpha = offset * DETAILS_DIM_ALPHA
  }

  /**
   * Requests right away unless the payment is a Contract and the view model requires a ride
   * reason. Prompting needs a HomeView parent with a rideReasonOverlay; without one, nothing is
   * requested.
   */
  private fun promptRideReasonIfNeededAndRequestDriver(
    driver: DriversItemModel,
    fromList: Boolean
  ) {
    L.d(TAG, "promptRideReasonIfNeededAndRequestDriver")

    val paymentMethod = delegate?.paymentMethod ?: return

    val pmType = paymentMethod.data.type
    val rideReasonRequired = viewModel.isContractRideReasonRequired

    L.d(TAG, "PaymentMethod: ${pmType.flag}. RideReasonRequired: $rideReasonRequired.")

    if (pmType !is PaymentMethodType.Contract || !rideReasonRequired) {
      viewModel.requestDriver(driver, fromList)
      return
    }

    val home = parent as? HomeView ?: return

    val cmp = home.rideReasonOverlay ?: return

    L.d(TAG, "Prompt ride reason.")

    // Loading stays shown until the overlay reports that reasons are displayed.
    viewModel.showLoading()

    cmp.show(
      companyId = pmType.contractCompanyId,
      onNavigateUp = {
        L.d(TAG, "Navigate up from ride reasons.")

        hideKeyboard()
        cmp.hide()
      },
      onDisplayingReasons = {
        L.d(TAG, "Displaying ride reasons.")

        viewModel.hideLoading()
      },
      onReasonConfirmed = { reasonId, otherReason ->
        L.d(TAG, "Ride reason confirmed.")

        hideKeyboard()
        cmp.hide()

        viewModel.requestDriver(driver, fromList, reasonId, otherReason)
      },
      onReasonNotRequired = {
        L.d(TAG, "Ride reason not required.")

        cmp.hide()
        viewModel.requestDriver(driver, fromList)
      }
    )
  }

  /**
   * Forwards to the inner DriversView; the host pairs each call with disposeCompositions.
   */
  fun createCompositions() {
    view.createCompositions()
  }

  fun disposeCompositions() {
    view.disposeCompositions()
  }
}
