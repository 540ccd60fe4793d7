/*
 * Base class for location providers. Subclasses implement init and fetchLastLocation, and can push
 * fixes through updateLastLocation into a state flow. Observers read that flow through
 * lastLocation, and it holds null until the first update.
 */
package com.quasavio.ee.shared.core.location

import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

abstract class LocationService() {

    abstract fun init()

    private val mLastLocationStateFlow = MutableStateFlow<Location?>(null)

    val lastLocation: CommonStateFlow<Location?> = mLastLocationStateFlow.cStateFlow()

    protected fun updateLastLocation(location: Location) {
        mLastLocationStateFlow.update { location }
    }

    abstract suspend fun fetchLastLocation(): Location?
}
