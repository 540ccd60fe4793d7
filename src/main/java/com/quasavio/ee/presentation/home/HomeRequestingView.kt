/*
 * Shows a Compose auto-search screen for one trip, laid over a Google Map. start gets an
 * AutoSearchViewModel from Koin for the trip id and copies its state flow into Compose state. It
 * then adds a ComposeView that draws AutoSearchView from that state and from mapProjection. stop,
 * which also runs on detach, ends the collection, clears the view model and disposes and removes
 * every ComposeView child.
 */
package com.quasavio.ee.presentation.home

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.Dp
import androidx.core.view.children
import com.google.android.gms.maps.GoogleMap
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.map.contract.MapProjection
import com.quasavio.ee.map.google.toGmsLatLng
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.trip.presentation.auto_search.AutoSearchUiState
import com.quasavio.ee.shared.trip.presentation.auto_search.AutoSearchViewModel
import com.quasavio.ee.trip.ui.auto_search.AutoSearchView
import com.quasavio.ee.updateZoomToIncludeLocation
import com.quasavio.ee.util.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.core.parameter.parametersOf

class HomeRequestingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    companion object {
        const val MAP_BOTTOM_PADDING = 236
        /**
         * The same 236 value, passed through the dp extension on each read.
         */
        val MAP_BOTTOM_PADDING_DP: Int get() = MAP_BOTTOM_PADDING.toFloat().dp
    }

    private var viewModel: AutoSearchViewModel? = null
    private var stateJob: Job? = null
    /**
     * Compose snapshot state, so each new value recomposes the ComposeView; only start and stop
     * write it.
     */
    internal var state by mutableStateOf<AutoSearchUiState?>(null)
        private set

    /**
     * Also snapshot state, so assigning a new projection from outside recomposes AutoSearchView
     * with it.
     */
    var mapProjection by mutableStateOf(MapProjection.ZERO)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    /**
     * @param map Google Map instance whose zoom is updated to include the pickup location.
     */
    fun start(
        scope: CoroutineScope,
        tripId: Long,
        map: GoogleMap,
        pickup: LatLng,
        onCancelClick: () -> Unit,
    ) {
        val viewModel = AppComponent.koin
            .get<AutoSearchViewModel> { parametersOf(tripId) }
            .also { viewModel = it }
        // Seeded synchronously so the first composition already has content before the collector's
        // first emission.
        state = viewModel.stateFlow.value
        // Collection runs in the caller's scope and ends when that scope is cancelled or on stop.
        stateJob = viewModel.stateFlow
            .onEach { state = it }
            .launchIn(scope)
        // AutoSearchView supplies the destination point, and the map zooms to fit both it and the
        // captured pickup.
        createCompositions(onCancelClick) { toLatLng ->
            map.updateZoomToIncludeLocation(
                pickup.toGmsLatLng(),
                toLatLng.toGmsLatLng(),
            )
        }
    }

    fun stop() {
        // Cancelled first so the collector cannot write state again after it is set to null below.
        stateJob?.cancel()
        stateJob = null
        viewModel?.clear()
        viewModel = null
        state = null
        disposeCompositions()
    }

    private fun createCompositions(
        onCancelClick: () -> Unit,
        updateMapZoom: (toLatLng: LatLng) -> Unit,
    ) {
        val composeView = ComposeView(context)
        addView(composeView)
        composeView.setContent {
            ForusTheme {
                // While state is null, only the theme wrapper is composed and nothing is drawn.
                state?.let {
                    AutoSearchView(
                        state = it,
                        mapTopPadding = Dp(HomeFragment.MAP_PAD_TOP),
                        mapBottomPadding = Dp(MAP_BOTTOM_PADDING.toFloat()),
                        mapProjection = mapProjection,
                        updateMapZoom = updateMapZoom,
                        onCancelClick = onCancelClick,
                    )
                }
            }
        }
    }

    private fun disposeCompositions() {
        // Copied to a list first, since views are removed while iterating
        children.filterIsInstance<ComposeView>().toList().forEach {
            // Disposed before removal, so the composition is released rather than left attached to
            // a detached view.
            it.disposeComposition()
            removeView(it)
        }
    }
}
