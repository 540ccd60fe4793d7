/*
 * Exposes the repository's stream of available services as a use case; the caller collects the
 * returned Flow to receive each list.
 */
package com.quasavio.ee.shared.core_services.domain.use_case

import com.quasavio.ee.shared.core_services.domain.model.Service
import com.quasavio.ee.shared.core_services.domain.repository.CoreServicesRepository
import kotlinx.coroutines.flow.Flow

class GetAvailableServicesFlow(private val repository: CoreServicesRepository) {

    operator fun invoke(): Flow<List<Service>> = repository.availableServicesFlow()
}
