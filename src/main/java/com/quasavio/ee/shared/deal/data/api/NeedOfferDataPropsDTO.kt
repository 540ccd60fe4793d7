/*
 * Groups the driver, car and estimation sections for serialization, and each section becomes null
 * when it is missing.
 */
package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.Serializable

@Serializable
class NeedOfferDataPropsDTO(
    val driver: NeedOfferDriverDTO? = null,
    val car: NeedOfferCarDTO? = null,
    val estimation: NeedOfferEstimationDTO? = null,
)
