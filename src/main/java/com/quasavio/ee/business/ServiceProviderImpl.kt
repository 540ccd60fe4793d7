/*
 * Builds each business service on demand from the repositories held by RepositoryProvider, plus
 * the context, socket and location dependencies passed to the constructor. Every method creates a
 * new object with no caching, so two calls return separate instances. Repositories are read from
 * repositoryProvider at call time. ReverseGeocodeCoordinates and SupportRepository come from the
 * Koin container in AppComponent instead, so that container must be started before appDataLoader()
 * or feedback() is called.
 */
package com.quasavio.ee.business

import android.content.Context
import com.quasavio.ee.AppComponent
import com.quasavio.ee.api.socket.ISocketIO
import com.quasavio.ee.business.activetrip.TripService
import com.quasavio.ee.business.activetrip.TripServiceImpl
import com.quasavio.ee.business.drivers.DriversService
import com.quasavio.ee.business.drivers.DriversServiceImpl
import com.quasavio.ee.business.favorites.FavoriteDriversService
import com.quasavio.ee.business.favorites.FavoriteDriversServiceImpl
import com.quasavio.ee.business.feedback.FeedbackService
import com.quasavio.ee.business.feedback.FeedbackServiceImpl
import com.quasavio.ee.business.home.HomeService
import com.quasavio.ee.business.home.HomeServiceImpl
import com.quasavio.ee.business.loader.AppDataLoaderService
import com.quasavio.ee.business.loader.AppDataLoaderServiceImpl
import com.quasavio.ee.business.profile.ProfileService
import com.quasavio.ee.business.profile.ProfileServiceImpl
import com.quasavio.ee.business.triphistory.TripHistoryService
import com.quasavio.ee.business.triphistory.TripHistoryServiceImpl
import com.quasavio.ee.data.RepositoryProvider
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.shared.feature.location.domain.use_case.ReverseGeocodeCoordinates
import com.quasavio.ee.shared.feature.support.domain.repository.SupportRepository
import com.quasavio.ee.util.NetStateProvider

class ServiceProviderImpl(
    private val appContext: Context,
    private val netStateProvider: NetStateProvider,
    private val repositoryProvider: RepositoryProvider,
    private val socketService: ISocketIO,
    private val locationService: LocationService,
) : ServiceProvider {

    /**
     * The loader receives its own FeedbackService from feedback(), so it never shares that
     * instance with other callers of feedback().
     */
    override fun appDataLoader(): AppDataLoaderService =
        AppDataLoaderServiceImpl(
            appContext = appContext,
            socketService = socketService,
            locationService = locationService,
            environmentRepository = repositoryProvider.environment,
            addressRepository = repositoryProvider.address,
            reverseGeocode = AppComponent.koin.get<ReverseGeocodeCoordinates>(),
            tripRepository = repositoryProvider.trip,
            feedbackService = feedback()
        )

    /**
     * Home is the only service here, besides the loader, that receives the location service.
     */
    override fun home(): HomeService =
        HomeServiceImpl(
            addressRepository = repositoryProvider.address,
            environmentRepository = repositoryProvider.environment,
            driverRepository = repositoryProvider.driver,
            tripRepository = repositoryProvider.trip,
            locationService = locationService
        )

    /**
     * ProfileServiceImpl takes no dependencies from this provider.
     */
    override fun profile(): ProfileService =
        ProfileServiceImpl()

    /**
     * Trip history needs only the driver repository.
     */
    override fun tripHistory(): TripHistoryService =
        TripHistoryServiceImpl(driverRepository = repositoryProvider.driver)

    override fun drivers(): DriversService =
        DriversServiceImpl(
            addressRepository = repositoryProvider.address,
            environmentRepository = repositoryProvider.environment,
            driverRepository = repositoryProvider.driver,
            tripRepository = repositoryProvider.trip
        )

    override fun favoriteDrivers(): FavoriteDriversService =
        FavoriteDriversServiceImpl(repositoryProvider.driver)

    /**
     * This gets the same four repositories as drivers(). Because each call yields a new
     * TripServiceImpl, any trip state it keeps belongs to that instance alone.
     */
    override fun activeTrip(): TripService =
        TripServiceImpl(
            addressRepository = repositoryProvider.address,
            environmentRepository = repositoryProvider.environment,
            driverRepository = repositoryProvider.driver,
            tripRepository = repositoryProvider.trip
        )

    /**
     * SupportRepository is looked up from Koin on every call, so this fails the same way as
     * appDataLoader() if Koin is not ready.
     */
    override fun feedback(): FeedbackService = FeedbackServiceImpl(
        supportRepository = AppComponent.koin.get<SupportRepository>()
    )
}
