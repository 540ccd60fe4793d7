/*
 * Builds the home screen in code as one CoordinatorLayout whose child order, set in init, is also
 * the drawing order. Most children live for the whole view, but the drivers sheet is inserted and
 * removed later through addCarsList and removeCarsList. Its closed height follows the categories
 * container through a layout listener. The categories block and scheduled widget are Compose
 * content that reads the Compose state fields below, so writing those fields redraws them.
 * createCompositions and disposeCompositions are meant to be called as a pair, and each forwards
 * to the child views that own Compose content.
 */
package com.quasavio.ee.presentation.home

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.gms.maps.MapView
import com.quasavio.ee.R
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.feature.deal.presentation.delivery.OnboardingOverlay
import com.quasavio.ee.feature.trip.comment.AddCommentOverlay
import com.quasavio.ee.feature.trip.ride_reason.RideReasonOverlay
import com.quasavio.ee.feature.us_token.presentation.widget.UsTokenWidgetAndroidView
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.address.AddressContainerView
import com.quasavio.ee.presentation.common.LockableBottomSheetBehavior
import com.quasavio.ee.presentation.common.ProgressView
import com.quasavio.ee.presentation.drivers.DriversContainerView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.presentation.setElevationCompat
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesUiState
import com.quasavio.ee.shared.trip.presentation.scheduled.widget.ScheduledWidgetUiState
import com.quasavio.ee.trip.ui.categories.CategoriesBlock
import com.quasavio.ee.trip.ui.scheduled.widget.ScheduledWidgetButton
import com.quasavio.ee.util.getDp
import com.quasavio.ee.util.getDpf

/**
 * The home screen's views, bottom to top: the map and its overlay, the address panel, the service
 * buttons, the categories block, the requesting and need views, then the full-screen overlays and
 * the loader. HomeFragment drives them.
 */
class HomeView(context: Context) : CoordinatorLayout(context) {

    /**
     * A getter rather than a stored value, so getDp runs on every read.
     */
    companion object {
        /**
         * Height of the area under the categories list that holds the confirm button.
         */
        val CONFIRM_CATEGORY_BTN_BG_HEIGHT: Int get() = getDp(80f)
    }

    /**
     * Added first and fills the layout, so every other child draws over it.
     */
    val map = MapView(context)
    val mapOverlayView = MapOverlayView(context)
    /**
     * The id lets the framework save and restore this view's state.
     */
    val addressContainer: AddressContainerView =
        AddressContainerView(context).apply { id = R.id.container }

    val tokenWidget = UsTokenWidgetAndroidView(context)
    val tokenOnboardingBadge = TokenOnboardingBadge(context)
    /**
     * Holds the scheduled-trips Compose button built in createCompositions; it stays empty while
     * scheduledWidgetState is null.
     */
    private val scheduledWidgetContainer = FrameLayout(context)
    val serviceButtons = ServiceButtonsSection(context)

    /**
     * Starts hidden; isCategoriesShown reads this visibility, and each of its layout changes feeds
     * the drivers sheet's closed height.
     */
    private val categoriesContainer = FrameLayout(context).apply { visibility = View.GONE }

    /**
     * The direct-request drivers sheet; present only while the category list allows direct
     * requests.
     */
    var carsList: DriversContainerView? = null
        private set

    val requestingView = HomeRequestingView(context).apply { visibility = View.GONE }
    /**
     * Public so callers can put content in it; disposeCompositions clears whatever was added.
     */
    val needContainer = FrameLayout(context).apply { visibility = View.GONE }

    val carSharingOnboardingDialog = CarSharingOnboardingDialogOverlay(context)
    /**
     * A 3dp elevation draws this overlay above siblings at zero elevation, whatever their child
     * order.
     */
    val paymentMethodsModalOverlay = PaymentMethodsModalOverlay(context).apply {
        setElevationCompat(getDpf(3.0f))
    }
    val scheduledDateTimeOverlay = ScheduledDateTimeOverlay(context).apply {
        setElevationCompat(getDpf(3.0f))
    }
    val scheduledTripOverlay = ScheduledTripOverlay(context).apply {
        visibility = View.GONE
        setElevationCompat(getDpf(3.0f))
    }
    val scheduledTripsOverlay = ScheduledTripsOverlay(context).apply {
        visibility = View.GONE
        setElevationCompat(getDpf(3.0f))
    }
    val addCommentOverlay = AddCommentOverlay(context).apply {
        setElevationCompat(getDpf(3.0f))
    }
    val deliveryOnboardingOverlay = OnboardingOverlay(context).apply {
        setElevationCompat(getDpf(3.0f))
    }
    val rideReasonOverlay: RideReasonOverlay? = RideReasonOverlay(context).apply {
        setElevationCompat(getDpf(3.0f))
    }

    /**
     * Hidden until setLoading(true).
     */
    val loadingView = ProgressView(context).apply {
        id = R.id.v2
        visibility = View.GONE
    }

    /**
     * Compose snapshot state: writing it recomposes the categories block made in
     * createCompositions.
     */
    var categoriesState by mutableStateOf(CategoriesUiState())
    var comment by mutableStateOf<String?>(null)
    /**
     * When this is null the scheduled widget draws nothing.
     */
    var scheduledWidgetState by mutableStateOf<ScheduledWidgetUiState?>(null)
    /**
     * Read inside the composition's click lambda, so replacing it takes effect without
     * recomposing.
     */
    var onCommentClickListener: (() -> Unit)? = null

    init {
        // Each addView puts the child above those added before it, and addCarsList relies on this
        // order through indexOfChild.
        addView(map, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(mapOverlayView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(addressContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(
            tokenWidget,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.TOP or Gravity.END
                // 64dp from the top and 8dp from the end.
                topMargin = getDp(64f)
                marginEnd = getDp(8f)
            }
        )
        addView(
            tokenOnboardingBadge,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.TOP
                // 112dp from the top, which is lower than the token widget's 64dp margin.
                topMargin = getDp(112f)
            }
        )
        addView(
            scheduledWidgetContainer,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                // Stacks the widget above the service buttons, which sit above the address
                // suggestions. For example, with margins of A for suggestions and B for buttons,
                // the widget's bottom edge is A + B above the screen's bottom.
                bottomMargin = AddressContainerView.SUGGESTIONS_DEFAULT_HEIGHT + ServiceButtonsSection.MIN_HEIGHT
                marginEnd = getDp(8f)
            }
        )
        addView(
            serviceButtons,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM
                // Sits directly above the address suggestions' default height.
                bottomMargin = AddressContainerView.SUGGESTIONS_DEFAULT_HEIGHT
            }
        )
        addView(
            categoriesContainer,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM
            }
        )
        // Passes the container's current height to the drivers sheet after each layout. The sheet
        // must be attached to the window first, so the height is not set on a sheet that has not
        // been added yet.
        categoriesContainer.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            carsList?.takeIf { it.isAttachedToWindow }?.setClosedHeight(v.height)
        }
        // The requesting and need views cover the whole screen above the categories block.
        addView(requestingView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(needContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(carSharingOnboardingDialog, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(paymentMethodsModalOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(scheduledTripOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(scheduledDateTimeOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(scheduledTripsOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(addCommentOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(deliveryOnboardingOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the scheduled and comment overlays, so it is drawn above them when all share
        // the same elevation.
        rideReasonOverlay?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        // Added last, so the loader is above every zero-elevation child.
        addView(loadingView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val isCategoriesShown: Boolean
        get() = categoriesContainer.visibility == View.VISIBLE

    /**
     * The categories step hides the address panel, service buttons and token badge and shows the
     * categories block; leaving it does the reverse, unless [addressShown] keeps them hidden (the
     * search, the offers, the scheduled booking).
     */
    fun setCategoriesShown(shown: Boolean, addressShown: Boolean = !shown) {
        // Only this visibility decides isCategoriesShown.
        categoriesContainer.visibility = if (shown) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the address panel measured and laid out while hidden.
        addressContainer.visibility = if (addressShown) View.VISIBLE else View.INVISIBLE
        // The buttons are hidden through their section's own state, not through View visibility.
        serviceButtons.isButtonsVisible.value = addressShown
        tokenOnboardingBadge.visibility = if (addressShown) View.VISIBLE else View.GONE
        scheduledWidgetContainer.visibility = if (addressShown) View.VISIBLE else View.GONE
    }

    /**
     * Adds the drivers sheet as a bottom sheet under the overlays. Does nothing if it is already
     * there.
     */
    fun addCarsList(carsList: DriversContainerView) {
        // A second call is ignored while a sheet is present, so the caller must call
        // removeCarsList before adding a new one.
        if (this.carsList != null) return
        // Set before addView so the layout listener can reach the new sheet.
        this.carsList = carsList
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            // This behavior makes CoordinatorLayout treat the sheet as a bottom sheet.
            behavior = LockableBottomSheetBehavior<DriversContainerView>()
        }
        // Under the categories block; its height, from the layout listener, is the sheet's
        // closed height.
        addView(carsList, indexOfChild(categoriesContainer), params)
        carsList.createCompositions()
        // Forces the categories container to lay out again, so the listener fires and sets the new
        // sheet's closed height even if the container's size has not changed.
        categoriesContainer.requestLayout()
    }

    /**
     * The categories block slides down as the drivers sheet rises over the screen ([offset] 0..1).
     */
    fun slideCategories(offset: Float) {
        // Example: at offset 0.5 with a 300px-tall container, the block moves 150px down; offset 0
        // puts it back in place.
        categoriesContainer.translationY = offset * categoriesContainer.height
    }

    fun removeCarsList() {
        // Does nothing when no sheet is present.
        val carsList = carsList ?: return
        // Cleared first so the layout listener stops reaching the old sheet.
        this.carsList = null
        // Resets any slide left by the sheet.
        slideCategories(0f)
        carsList.disposeCompositions()
        removeView(carsList)
    }

    fun setLoading(loading: Boolean) {
        loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        // Visibility and animation change together, so the spinner only animates while it can be
        // seen.
        if (loading) loadingView.startAnimating() else loadingView.stopAnimating()
    }

    fun createCompositions() {
        addressContainer.createCompositions()
        serviceButtons.createCompositions()
        tokenOnboardingBadge.createCompositions()
        carSharingOnboardingDialog.createCompositions()
        // Only a sheet that is already present gets its compositions here; addCarsList creates
        // them for a sheet added later.
        carsList?.createCompositions()
        scheduledWidgetContainer.addComposeView {
            ForusTheme {
                scheduledWidgetState?.let { state ->
                    ScheduledWidgetButton(
                        modifier = Modifier.padding(bottom = 8.dp),
                        badgeCount = state.tripIds.size,
                        onClick = state.onClick,
                    )
                }
            }
        }
        categoriesContainer.addComposeView {
            ForusTheme {
                // Arrangement.Bottom keeps the block's content at the bottom of the column.
                Column(verticalArrangement = Arrangement.Bottom) {
                    CategoriesBlock(
                        state = categoriesState,
                        comment = comment,
                        onCommentClick = { onCommentClickListener?.invoke() },
                    )
                }
            }
        }
    }

    /**
     * Reverses createCompositions.
     */
    fun disposeCompositions() {
        addressContainer.disposeCompositions()
        serviceButtons.disposeCompositions()
        tokenOnboardingBadge.disposeCompositions()
        carSharingOnboardingDialog.disposeCompositions()
        carsList?.disposeCompositions()
        scheduledWidgetContainer.removeComposeViews()
        scheduledWidgetContainer.removeAllViews()
        categoriesContainer.removeComposeViews()
        categoriesContainer.removeAllViews()
        // needContainer gets no composition in createCompositions, but any content added to it
        // from outside is cleared here too.
        needContainer.removeComposeViews()
        needContainer.removeAllViews()
    }
}
