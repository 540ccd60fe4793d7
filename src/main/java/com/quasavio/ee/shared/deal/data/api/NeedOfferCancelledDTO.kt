/*
 * Serializable payload whose only content is a numeric id.
 */
package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.Serializable

@Serializable
class NeedOfferCancelledDTO (
    val id: Long,
)
