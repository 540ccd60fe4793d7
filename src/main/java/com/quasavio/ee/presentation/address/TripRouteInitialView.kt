/*
 * Builds the overlay that sits above a map: a white top bar showing pickup text, tokens and a menu
 * entry, a centre pin, and a bottom sheet holding a pickup label and at most two suggestions. The
 * three containers are plain FrameLayouts created in init and added in z-order. Their Compose
 * content exists only between createCompositions and disposeCompositions. The content reads the
 * mutableStateOf fields, so bindUi and the setters update the UI through recomposition. Each
 * container starts fully transparent, and the fade methods use its current alpha as the
 * shown-or-hidden flag.
 */
package com.quasavio.ee.presentation.address

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.pinner.BouncyPin
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.presentation.RoundCornersMode
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.shared.feature.location.presentation.basic_trip_route.BasicRouteUiState
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionUiModel
import com.quasavio.ee.shared.trip.presentation.scheduled.widget.ScheduledWidgetUiState
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenState
import com.quasavio.ee.trip.ui.components.WaypointLabel
import com.quasavio.ee.trip.ui.route.SuggestionsList
import com.quasavio.ee.trip.ui.scheduled.widget.ScheduledLaterButton
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.us_token.ui.components.ForusTopTokensBar
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf
import kotlin.math.roundToInt

class TripRouteInitialView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    /**
     * Hosts the pin composable. Its alpha starts at 0, and several methods read that alpha to
     * decide whether the pin counts as visible.
     */
    val pinContainer: FrameLayout
    private val topBar: FrameLayout
    /**
     * The bottom sheet. It is placed with translationY rather than layout margins, so moving it
     * never triggers a relayout.
     */
    val suggestions: SuggestionsContainer

    // user interactions
    var onSuggestionClickListener: ((SuggestionUiModel) -> Unit)? = null
    /**
     * Time in milliseconds of the last swipe-up that was forwarded. It starts at 0, so the first
     * swipe always passes the debounce.
     */
    private var onSwipeUpInvokeTime = 0L
    var onMenuClickListener: (() -> Unit)? = null
    var onSwipeUpListener: (() -> Unit)? = null
    var onPickupLocationClickListener: (() -> Unit)? = null

    // bindings
    internal var mPickupTextState by mutableStateOf<String?>("")
        private set
    internal var mScheduledLaterState by mutableStateOf<ScheduledWidgetUiState?>(null)
        private set
    /**
     * Only bindUi writes this, and it stores at most two items.
     */
    private var mSuggestionsState by mutableStateOf<List<SuggestionUiModel>>(listOf())

    /**
     * Only fadeInCenterOfMap writes this, and only ever to true. hideCenterOfMap changes alpha
     * alone, so once composed the pin stays composed.
     */
    internal var mDisplayPin by mutableStateOf(false)
        private set
    /**
     * Passed to BouncyPin. setPinLifted changes it only while the pin is not fully transparent.
     */
    internal var mPinLifted by mutableStateOf(false)
        private set
    internal var mShowMenuBadge by mutableStateOf(false)
        private set
    internal var mTokenState by mutableStateOf<UsTokenState?>(null)
        private set

    /**
     * Worked example: with height 2000, top 100 and bottom 235, centerOfPadding is 67.5, so
     * bottomMargin is 1000 + 67.5 = 1067.5, which rounds to 1068 px above the view's bottom. A
     * larger bottom padding than top padding raises the pin.
     */
    fun onMapPaddingChanged(top: Int, bottom: Int) {
        // places the bottom of the pin at the center of the area left between the map paddings,
        // once the view has been laid out
        post {
            val viewHeight = height
            val centerOfPadding = (bottom - top) / 2f

            // The cast works because the pin was added with FrameLayout.LayoutParams in init.
            // Assigning layoutParams back is what requests the new layout.
            val pinLayoutParams = (pinContainer.layoutParams as LayoutParams)
            pinLayoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            pinLayoutParams.bottomMargin = ((viewHeight / 2f) + centerOfPadding).roundToInt()
            pinContainer.layoutParams = pinLayoutParams
        }
    }

    /**
     * The branches are checked in order: geocoding in progress, then a known pickup, then no
     * device location, then the placeholder. For example, if loading is false, pickup is null and
     * myLocation is non-null, the placeholder string is shown.
     */
    fun bindUi(state: BasicRouteUiState, myLocation: LatLng?) {
        mPickupTextState = if (state.geocodeLoading) {
            context.getString(R.string.home_label_pickup_location_checking)
        } else if (state.pickup != null) {
            state.pickup?.street
        } else if (myLocation == null) {
            context.getString(R.string.home_label_location_not_available)
        } else {
            context.getString(R.string.trip_route_placeholder_pickup)
        }
        // A list shorter than two is kept as it is, and an empty list clears the sheet's
        // suggestions.
        mSuggestionsState = state.suggestions.take(2)
    }

    /** Runs [endAction] at once if the pick up marker is already visible, otherwise after a 300 ms animation. */
    fun linearInPickupMarker(endAction: () -> Unit) {
        // Only an alpha of exactly 1 skips the wait. A pin mid-fade, such as at 0.5, still waits
        // the full 300 ms.
        if (this.pinContainer.alpha == 1f) {
            endAction()
            return
        }

        // The animator has no update listener, so it changes no property. It only delays endAction
        // by its duration, and it never touches the pin's alpha.
        ValueAnimator.ofFloat(0f, 1f).setDuration(300).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    endAction()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    fun hideCenterOfMap() {
        // The change is immediate, with no animation. From now on setPinLifted is ignored until
        // the pin is faded in again.
        this.pinContainer.setAlpha(0f)
    }

    fun fadeInCenterOfMap() {
        if (this.pinContainer.alpha == 1f) {
            return
        }
        // This is set before the fade starts, so the pin is composed while its alpha rises.
        mDisplayPin = true
        this.pinContainer.animate().alpha(1f).setDuration(300).start()
    }

    fun fadeInTopBar() {
        if (this.topBar.alpha == 1f) {
            return
        }
        // A fade started while the bar is part visible runs from the current alpha to 1.
        this.topBar.animate().alpha(1f).setDuration(150).start()
    }

    fun setPinLifted(lifted: Boolean) {
        // While the pin is fully hidden, lift changes are dropped rather than stored, so the
        // previous lifted value remains when it fades back in.
        if (this.pinContainer.alpha == 0f) return
        mPinLifted = lifted
    }

    fun fadeOutTopBar() {
        // A fade-out starts only from fully visible. During a fade-in, when alpha is below 1, this
        // call does nothing.
        if (this.topBar.alpha < 1f) {
            return
        }
        this.topBar.animate().alpha(0f).setDuration(150).start()
    }

    fun fadeInSuggestions() {
        if (this.suggestions.alpha == 1f) {
            return
        }
        // The animator always starts at 0, so a partly visible sheet jumps to transparent and
        // fades in over 150 ms.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 150
            addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                this@TripRouteInitialView.suggestions.alpha = value
            }
            start()
        }
    }

    fun setScheduledLater(state: ScheduledWidgetUiState?) {
        mScheduledLaterState = state
    }

    fun setShowMenuBadge(show: Boolean) {
        mShowMenuBadge = show
    }

    fun setTokenState(state: UsTokenState?) {
        mTokenState = state
    }

    /**
     * Views are added in the order top bar, pin, suggestions, so the sheet draws above both and
     * receives touches first where it overlaps them.
     */
    init {
        // topbar, map center marker and search address
        pinContainer = FrameLayout(context).apply {
            alpha = 0f
            // The pin is shifted down 4.5 dp in addition to the bottom margin set by
            // onMapPaddingChanged.
            translationY = 4.5f.dpf
        }
        topBar = FrameLayout(context).apply {
            alpha = 0f
        }

        suggestions = SuggestionsContainer(context)

        // top bar
        FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            addView(topBar, this)
        }

        FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            addView(pinContainer, this)
        }

        // search address, only its initial height shows above the bottom of the screen
        suggestions.apply {
            // Being clickable, the sheet consumes touches on its own area, so they do not fall
            // through to views beneath it.
            translationY = Device.screenHeight().toFloat() - SUG_INITIAL_HEIGHT
            alpha = 0f
            this.isFocusable = true
            this.isFocusableInTouchMode = true
            this.isClickable = true
        }
        FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            addView(suggestions, this)
        }

    }
    /**
     * Each composable reads the state fields, so changes made later through bindUi or the setters
     * recompose only the affected content.
     */
    fun createCompositions() {
            topBar.addComposeView {
                ForusTheme {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(Dp(68f))
                            .background(Color.White),
                        contentAlignment = Alignment.Center,
                    ) {
                        // When mTokenState is null, both tokens and onTokensClick are passed as
                        // null.
                        ForusTopTokensBar(
                            showMenuBadge = mShowMenuBadge,
                            tokens = mTokenState?.tokensText,
                            onTokensClick = mTokenState?.onClick,
                            onNavigationIconClick = { onMenuClickListener?.invoke() },
                        )

                        // The horizontal padding of 88 keeps the pickup text clear of the bar's
                        // edges. Tapping it forwards to onPickupLocationClickListener.
                        Text(
                            modifier = Modifier
                                .padding(horizontal = Dp(88f))
                                .clickable(onClick = {
                                    onPickupLocationClickListener?.invoke()
                                }),
                            text = mPickupTextState ?: "",
                            color = primary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            textAlign = TextAlign.Center,
                            style = TypographyMaterial3.titleMedium3
                        )
                    }
                }
            }

            pinContainer.addComposeView {
                ForusTheme {
                    // Nothing is composed until fadeInCenterOfMap has set mDisplayPin.
                    if (this.mDisplayPin) {
                        BouncyPin(lifted = mPinLifted)
                    }
                }
            }

            suggestions.addressContainer.addComposeView {
                ForusTheme {
                    // The label always shows the fixed placeholder string, not mPickupTextState.
                    // The scheduled button appears only when a scheduled state is set.
                    WaypointLabel(
                        text = stringResource(id = R.string.trip_route_placeholder_pickup),
                        afterIconContent = {
                            mScheduledLaterState?.let {
                                ScheduledLaterButton(
                                    modifier = Modifier
                                        .padding(Dp(2f))
                                        .fillMaxHeight(),
                                    badgeCount = it.bookingsCount,
                                    onClick = it.onClick
                                )
                            }
                        }
                    )
                }
            }

            suggestions.suggestionsList.addComposeView {
                ForusTheme {
                    SuggestionsList(
                        modifier = Modifier.fillMaxSize(),
                        suggestions = mSuggestionsState,
                        hasChooseOnMap = false,
                        scrollEnabled = false,
                        onSuggestionSelected = {
                            onSuggestionClickListener?.invoke(it)
                        },
                        onChooseOnMapClicked = {},
                        onSwipeUp = {
                            val callAt = System.currentTimeMillis()

                            if (callAt - onSwipeUpInvokeTime > ON_SWIPE_UP_DEBOUNCE_MS) {
                                // Only forwarded swipes update the timestamp, so dropped swipes
                                // don't extend the window. Example: swipes at 1000, 1300 and 1600
                                // ms are forwarded, dropped (300 is not more than 500) and
                                // forwarded (600). Two swipes exactly 500 ms apart drop the second
                                // one.
                                onSwipeUpInvokeTime = callAt

                                onSwipeUpListener?.invoke()
                            }
                        }
                    )
                }
            }
    }

    /**
     * Each container first has its compose views removed and then any remaining children, leaving
     * it empty. createCompositions can then attach fresh content.
     */
    fun disposeCompositions() {
        topBar.removeComposeViews()
        topBar.removeAllViews()
        pinContainer.removeComposeViews()
        pinContainer.removeAllViews()
        suggestions.addressContainer.removeComposeViews()
        suggestions.addressContainer.removeAllViews()
        suggestions.suggestionsList.removeComposeViews()
        suggestions.suggestionsList.removeAllViews()
    }

    /**
     * A white sheet with only its top corners rounded. The drag handle sits 10 from the top, the
     * address row 28 from the top, and the list fills everything from 92 downward.
     */
    class SuggestionsContainer(context: Context): FrameLayout(context) {
        private val dragger: View
        val addressContainer: FrameLayout = FrameLayout(context)
        val suggestionsList: FrameLayout = FrameLayout(context)

        init {
            dragger = View(context).apply {
                setBackgroundCompat(shapeDrawable(Colors.PULL_BAR_HANDLE, 100f.dpf))
            }
            setBackgroundCompat(shapeDrawable(android.graphics.Color.WHITE, 30f.dpf, RoundCornersMode.TOP.maskedCorners()))

            LayoutParams(35f.dp, 5f.dp).apply {
                topMargin = 10f.dp
                gravity = Gravity.CENTER_HORIZONTAL
                this@SuggestionsContainer.addView(dragger, this)
            }
            LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                topMargin = 28f.dp
                marginStart = ADDRESS_PADDING_HORIZONTAL
                marginEnd = ADDRESS_PADDING_HORIZONTAL

                addView(addressContainer, this)
            }
            LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                topMargin = 92f.dp

                addView(suggestionsList, this)
            }
        }
    }

    companion object {

        /**
         * Compared with a strict greater-than, so a gap of exactly this many milliseconds is still
         * suppressed.
         */
        private const val ON_SWIPE_UP_DEBOUNCE_MS = 500

        /**
         * Each value is computed through a getter on every read rather than stored.
         */
        val MAP_TOP_PADDING:    Int get() = 100f.dp
        val MAP_BOTTOM_PADDING: Int get() = 235f.dp
        val SUG_INITIAL_HEIGHT: Int get() = 170f.dp
        val SUG_DEFAULT_HEIGHT: Int get() = 233f.dp
        /**
         * The screen height minus two WaypointButton field heights.
         */
        val SUG_EXPANDED_HEIGHT: Int get() = Device.screenHeight() - WaypointButton.FIELD_HEIGHT * 2
        val SUG_DRAG_MAP_HEIGHT: Int get() = 60f.dp
        val ADDRESS_PADDING_HORIZONTAL: Int get() = 24f.dp
    }
}
