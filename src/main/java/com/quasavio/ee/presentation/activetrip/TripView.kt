/*
 * Builds the active-trip screen as a CoordinatorLayout that stacks a map and its overlay, a top
 * bar, the address and details containers, two modal overlays and a loading view. Children are
 * added in the order they are drawn, so among views of equal elevation the later ones cover the
 * earlier ones. The top bar's Compose content reads the tokens and payment-method snapshot
 * properties, so setting those properties redraws the bar. createCompositions attaches that
 * content and disposeCompositions removes it, and the address container is handled the same way in
 * both. The details container slides vertically with a short animation.
 */
package com.quasavio.ee.presentation.activetrip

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.gms.maps.MapView
import com.quasavio.ee.R
import com.quasavio.ee.feature.trip.tips.AddCustomAmountOverlay
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.presentation.setElevationCompat
import com.quasavio.ee.presentation.address.AddressContainerView
import com.quasavio.ee.presentation.common.ProgressView
import com.quasavio.ee.presentation.home.PaymentMethodsModalOverlay
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.trip.ui.payment.PaymentMethodButton
import com.quasavio.ee.us_token.ui.components.ForusTopTokensBar
import com.quasavio.ee.util.getDp
import com.quasavio.ee.util.getDpf

class TripView : CoordinatorLayout {
    val map = MapView(context)
    val mapOverlayView = MapOverlayView(context)
    /**
     * Empty until createCompositions adds its Compose content.
     */
    private val topBar =
        FrameLayout(context).apply { id = R.id.app_bar }
    val addressContainer: AddressContainerView =
        AddressContainerView(context).apply { id = R.id.container; visibility = View.INVISIBLE }

    val shareLocationContainer = FrameLayout(context)

    /**
     * Gets 3 dp of elevation, the same as the payment and tips overlays.
     */
    val detailsContainer = FrameLayout(context).apply {
        id = R.id.container2
        setElevationCompat(getDpf(3.0f))
    }

    val paymentMethodsModalOverlay = PaymentMethodsModalOverlay(context).apply {
        setElevationCompat(getDpf(3.0f))
    }

    val tipsAmountOverlay = AddCustomAmountOverlay(context).apply {
        setElevationCompat(getDpf(3.0f))
    }

    val loadingView = ProgressView(context).apply {
        id = R.id.v2
    }

    /**
     * The menu listener is read only at click time through a wrapping lambda, so changing it later
     * takes effect. The tokens and payment listeners are passed in when the bar composes, so the
     * bar keeps whichever value it read at composition.
     */
    var onMenuClickListener: (() -> Unit)? = null
    var onTokensClickListener: (() -> Unit)? = null
    var onPaymentClickListener: (() -> Unit)? = null
    /**
     * These are snapshot state, so writing any of them recomposes the top bar content that reads
     * them.
     */
    var tokens by mutableStateOf<String?>(null)
    var paymentMethod by mutableStateOf<PaymentMethodUiModel?>(null)
    var paymentMethodHidden by mutableStateOf(false)

    constructor(context: Context) : super(context) {
        addView(map, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(mapOverlayView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        addView(topBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(addressContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(
            shareLocationContainer,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.END or Gravity.BOTTOM
                // The two offsets are converted separately and then added, for 161 dp in total
                // above the bottom edge.
                bottomMargin = getDp(95.0f) + getDp(66.0f)
            }
        )
        addView(detailsContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(paymentMethodsModalOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(tipsAmountOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(loadingView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun updateDetailsContainerTy(ty: Float) {
        // Returning early avoids restarting an animation when the view already sits at the target.
        // While an animation is running, the current value differs from the target, so calling
        // again starts a new 150 ms animation.
        if (detailsContainer.translationY == ty) return
        detailsContainer.animate().translationY(ty)
            .setDuration(150)
            .start()
    }

    /**
     * Pair each call with disposeCompositions so the top bar's Compose view is attached and
     * removed symmetrically.
     */
    fun createCompositions() {
        addressContainer.createCompositions()
        topBar.addComposeView {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                ForusTopTokensBar(
                    tokens = tokens,
                    onTokensClick = onTokensClickListener,
                    onNavigationIconClick = { onMenuClickListener?.invoke() }
                )
                // The hidden flag overrides a non-null method. With paymentMethodHidden true,
                // method is null and no button is drawn.
                val method = paymentMethod?.takeIf { !paymentMethodHidden }
                if (method != null) {
                    PaymentMethodButton(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .align(Alignment.End),
                        iconKey = method.iconKey,
                        name = method.name,
                        onClick = onPaymentClickListener,
                    )
                }
            }
        }
    }

    fun disposeCompositions() {
        addressContainer.disposeCompositions()
        topBar.removeComposeViews()
        // This clears any child that removeComposeViews left in place, so the bar is empty for the
        // next createCompositions.
        topBar.removeAllViews()
    }
}
