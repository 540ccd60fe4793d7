/*
 * Converts need data between API and domain forms: DTOs become Need models, domain type and state
 * enums map to the API's integer codes, and integer type codes map back to NeedType.
 */
package com.quasavio.ee.shared.deal.data.mapper

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.deal.data.api.NeedDTO
import com.quasavio.ee.shared.deal.domain.model.Need
import com.quasavio.ee.shared.deal.domain.model.NeedState
import com.quasavio.ee.shared.deal.domain.model.NeedType

internal fun com.quasavio.ee.shared.deal.data.api.NeedDTO.toNeed(): Need {
    // A null data block or a blank comment both yield a null comment.
    return Need(
        id = id,
        initialPrice = initialPrice,
        price = price,
        currency = Currency.forCode(code = currency),
        referenceId = referenceId,
        type = type.toNeedType(),
        comment = data?.comment?.takeUnless { it.isBlank() }
    )
}

internal fun NeedType.toApiNeedType(): Int {
    return when (this) {
        NeedType.Taxi -> NeedDTO.TYPE_TAXI
        NeedType.Delivery -> NeedDTO.TYPE_DELIVERY
    }
}

internal fun NeedState.toApiNeedState(): Int {
    return when (this) {
        NeedState.Draft -> NeedDTO.STATE_DRAFT
        NeedState.Confirmed -> NeedDTO.STATE_CONFIRMED
        NeedState.OfferAccepted -> NeedDTO.STATE_OFFER_ACCEPTED
        NeedState.Done -> NeedDTO.STATE_DONE
    }
}

internal fun Int.toNeedType(): NeedType {
    // Any code other than the delivery code, including unknown ones, falls back to Taxi.
    return when (this) {
        NeedDTO.TYPE_DELIVERY -> NeedType.Delivery
        else -> NeedType.Taxi
    }
}
