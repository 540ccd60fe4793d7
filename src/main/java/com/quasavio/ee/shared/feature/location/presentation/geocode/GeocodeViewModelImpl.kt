/*
 * Reverse-geocodes coordinates into screen state. Each geocode call cancels the pending request
 * and sets loading with the new coordinates and no address. It then waits 500 ms before calling
 * the injected use case. A result is applied only if its coordinate key still matches the latest
 * request. stateFlow and its wrapped iosStateFlow carry the same state.
 */
package com.quasavio.ee.shared.feature.location.presentation.geocode

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.CFlow
import com.quasavio.ee.shared.core.util.wrap
import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.use_case.ReverseGeocodeCoordinates

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class GeocodeViewModelImpl : GeocodeViewModel(), KoinComponent {
    private val reverseGeocode: ReverseGeocodeCoordinates by inject()
    private val log: Logger by inject { parametersOf("GeocodeViewModel") }

    /**
     * Holds the pending request so the next geocode call can cancel it; with calls at 0 ms and 300
     * ms, the first is cancelled during its delay and only the second reaches the geocoder, at
     * about 800 ms.
     */
    private var reverseGeocodeJob: Job? = null

    override val stateFlow = MutableStateFlow(GeocodeUiState())
    override val iosStateFlow: CFlow<GeocodeUiState> = stateFlow.wrap()

    override fun geocode(lat: Double, lng: Double) {
        log.d("Geocode ($lat,$lng)")
        reverseGeocodeJob?.cancel()

        stateFlow.update {
            it.copy(
                loading = true,
                latLng = LatLng(lat, lng),
                address = null,
            )
        }

        val key = "$lat,$lng".also { lastReverseGeocodeKey = it }
        reverseGeocodeJob = scope.launch {
            // Debounce rapid coordinate changes before hitting the geocoder
            delay(500)
            val result = reverseGeocode(LatLng(lat, lng))
            result
                .onFailure { error ->
                    log.e("Reverse geocode failed", error)
                    // A newer request has superseded this one and owns the loading flag, so
                    // loading is left true.
                    if (key != lastReverseGeocodeKey) return@onFailure
                    stateFlow.update {
                        it.copy(
                            loading = false,
                        )
                    }
                }
                .onSuccess { processGeocodedAddress(key, it) }
        }
    }

    /**
     * Written on each geocode call and read inside the launched coroutines to tell whether a
     * result is still current.
     */
    private var lastReverseGeocodeKey: String = ""

    // Only applies the result if it belongs to the most recent request
    private fun processGeocodedAddress(key: String, address: Address) {
        log.d("Process geocoded address ($lastReverseGeocodeKey | $key)")
        if (key != lastReverseGeocodeKey) return
        stateFlow.update {
            it.copy(
                loading = false,
                address = address,
            )
        }
    }
}
