/*
 * Registers the location feature's objects in a Koin module, which must be loaded before any of
 * them is injected. The API, repository and four use cases are singletons, so every consumer
 * shares one instance of each. The trip route view model is built fresh on each request, with a
 * caller-supplied TripRouteConfig.
 */
package com.quasavio.ee.shared.feature.location.di

import com.quasavio.ee.shared.di.getWith
import com.quasavio.ee.shared.feature.location.data.api.LocationApi
import com.quasavio.ee.shared.feature.location.data.api.LocationApiImpl
import com.quasavio.ee.shared.feature.location.data.repository.LocationRepositoryImpl
import com.quasavio.ee.shared.feature.location.domain.repository.LocationRepository
import com.quasavio.ee.shared.feature.location.domain.use_case.GetAddressDetails
import com.quasavio.ee.shared.feature.location.domain.use_case.GetRoute
import com.quasavio.ee.shared.feature.location.domain.use_case.ReverseGeocodeCoordinates
import com.quasavio.ee.shared.feature.location.domain.use_case.SearchAddress
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteConfig
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteViewModel
import com.quasavio.ee.shared.feature.location.presentation.trip_route.TripRouteViewModelImpl
import org.koin.core.module.Module
import org.koin.dsl.module

object LocationDI {
    val module: Module = module {
        // Bound to the LocationApi interface, so callers must request that type rather than the
        // implementation class.
        single<LocationApi> { LocationApiImpl(get()) }

        single<LocationRepository> {
            LocationRepositoryImpl(
                api = get(),
                log = getWith("LocationRepository"),
            )
        }

        single { ReverseGeocodeCoordinates(get()) }
        single { SearchAddress(get()) }
        single { GetAddressDetails(get()) }
        single { GetRoute(get()) }

        // The factory builds a new view model per request, and the caller must pass a
        // TripRouteConfig as a parameter, or the destructuring fails.
        factory<TripRouteViewModel> { (config: TripRouteConfig) ->
            TripRouteViewModelImpl(
                locationService = get(),
                config = config
            )
        }
    }
}
