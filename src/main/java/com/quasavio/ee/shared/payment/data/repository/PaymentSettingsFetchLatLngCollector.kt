/*
 * Wraps a downstream collector so each emitted coordinate is converted with toLatLngBodyDTO(1)
 * before the wrapped collector receives it.
 */
package com.quasavio.ee.shared.payment.data.repository

import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import com.quasavio.ee.shared.core.data.mapper.toLatLngBodyDTO
import com.quasavio.ee.shared.core.domain.model.LatLng

import kotlinx.coroutines.flow.FlowCollector

class PaymentSettingsFetchLatLngCollector(
    private val collector: FlowCollector<LatLngBodyDTO>,
) : FlowCollector<LatLng> {
    override suspend fun emit(value: LatLng) = collector.emit(value.toLatLngBodyDTO(1))
}
