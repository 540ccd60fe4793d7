/*
 * Parameters for starting a need screen: the full price, currency, location and type details to
 * create a need, or just a reference id to restore one.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.domain.model.NeedType

sealed interface NeedParams {

    /**
     * The comment is the only optional field here.
     */
    data class Create(
        val initialPrice: Float,
        val price: Float,
        val currency: String,
        val referenceId: String,
        val latitude: Double,
        val longitude: Double,
        val type: NeedType,
        val comment: String?,
    ) : NeedParams

    data class Restore(val referenceId: String) : NeedParams
}
