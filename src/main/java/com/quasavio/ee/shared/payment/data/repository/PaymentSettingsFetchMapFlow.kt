/*
 * Exposes an upstream coordinate flow as a flow of body DTOs, converting each element as it passes
 * by collecting upstream through the wrapping collector.
 */
package com.quasavio.ee.shared.payment.data.repository

import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import com.quasavio.ee.shared.core.domain.model.LatLng

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PaymentSettingsFetchMapFlow(
    private val upstream: Flow<LatLng>,
) : Flow<LatLngBodyDTO> {
    override suspend fun collect(collector: FlowCollector<LatLngBodyDTO>) =
        upstream.collect(PaymentSettingsFetchLatLngCollector(collector))
}
