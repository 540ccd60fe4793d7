/*
 * Holds driver details for serialization, and every field is nullable and becomes null when
 * omitted.
 */
package com.quasavio.ee.shared.deal.data.api

import com.quasavio.ee.shared.core.data.api.PhotoDTO
import kotlinx.serialization.Serializable

@Serializable
class NeedOfferDriverDTO(
    val name: String? = null,
    val photo: PhotoDTO? = null,
    val languages: List<String>? = null,
)
