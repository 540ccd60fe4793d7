/*
 * Serializable wrapper whose props field decodes as null when the input omits it.
 */
package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.Serializable

@Serializable
class NeedOfferDataDTO(
    val props: NeedOfferDataPropsDTO? = null,
)
