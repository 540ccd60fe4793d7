/*
 * Wraps the repository's suspending clustered-services fetch as a callable use case for a given
 * set of parameters.
 */
package com.quasavio.ee.shared.core_services.domain.use_case

import com.quasavio.ee.shared.core_services.domain.model.ClusteredServicesParams
import com.quasavio.ee.shared.core_services.domain.model.ServiceCluster
import com.quasavio.ee.shared.core_services.domain.repository.CoreServicesRepository

class GetClusteredServices(private val repository: CoreServicesRepository) {

    /**
     * Passes params unchanged and returns the repository's Result as is, so any failure handling
     * is left to the caller.
     */
    suspend operator fun invoke(params: ClusteredServicesParams): Result<List<ServiceCluster>> =
        repository.fetchClusteredServices(params)
}
