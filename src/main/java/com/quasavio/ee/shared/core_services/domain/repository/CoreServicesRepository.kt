package com.quasavio.ee.shared.core_services.domain.repository

import com.quasavio.ee.shared.core_services.domain.model.ClusteredServicesParams
import com.quasavio.ee.shared.core_services.domain.model.Service
import com.quasavio.ee.shared.core_services.domain.model.ServiceCluster
import com.quasavio.ee.shared.core_services.domain.model.ServiceType

import kotlinx.coroutines.flow.Flow

/**
 * Repository for core services.
 */
interface CoreServicesRepository {

    /**
     * Returns a [Flow] of lists of [Service] objects representing available services.
     *
     * @return A [Flow] that emits a list of available services.
     */
    fun availableServicesFlow(): Flow<List<Service>>

    /**
     * Fetches the available clustered services based on the given parameters.
     *
     * @param params The parameters to use for fetching the clustered services.
     * @return A [Result] containing a list of [ServiceCluster] objects or an exception if the fetch failed.
     */
    suspend fun fetchClusteredServices(params: ClusteredServicesParams): Result<List<ServiceCluster>>

    /**
     * Returns true if the onboarding for the given [type] is completed.
     *
     * @param type the [ServiceType] to check
     * @return true if the onboarding is completed, false otherwise
     */
    fun isOnBoardingCompleted(type: ServiceType): Boolean

    /**
     * Sets the onboarding completion status for the given [type].
     *
     * @param type the [ServiceType] for which the onboarding completion status is being set
     * @param completed true if the onboarding is completed, false otherwise
     */
    fun setOnBoardingCompleted(type: ServiceType, completed: Boolean)
}
