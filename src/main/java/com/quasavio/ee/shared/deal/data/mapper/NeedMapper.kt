package com.quasavio.ee.shared.deal.data.mapper

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.deal.data.api.NeedDTO
import com.quasavio.ee.shared.deal.domain.model.Need
import com.quasavio.ee.shared.deal.domain.model.NeedState
import com.quasavio.ee.shared.deal.domain.model.NeedType

internal fun com.quasavio.ee.shared.deal.data.api.NeedDTO.toNeed(): Need {
    // Blank comments become null, so callers handle one empty case.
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
        NeedType.Taxi -> 1
        NeedType.Delivery -> 2
    }
}

/**
 * State codes start at 0, unlike type codes, which start at 1.
 */
internal fun NeedState.toApiNeedState(): Int {
    return when (this) {
        NeedState.Draft -> 0
        NeedState.Confirmed -> 1
        NeedState.OfferAccepted -> 2
        NeedState.Done -> 3
    }
}

/**
 * Any code other than 2, including unknown ones, becomes Taxi; this reverses toApiNeedType.
 */
internal fun Int.toNeedType(): NeedType {
    return when (this) {
        2 -> NeedType.Delivery
        else -> NeedType.Taxi
    }
}
