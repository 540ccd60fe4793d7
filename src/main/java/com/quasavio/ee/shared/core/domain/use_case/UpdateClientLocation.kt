/*
 * Forwards a new client location to the core repository, with no checks or changes to the
 * coordinates.
 */
package com.quasavio.ee.shared.core.domain.use_case

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.repository.CoreRepository

class UpdateClientLocation(
    private val coreRepository: CoreRepository
) {
    operator fun invoke(latLng: LatLng){
        return coreRepository.updateClientLocation(latLng)
    }
}
