/*
 * Two optional image URLs mapped from the JSON keys small and medium, and absent keys decode to
 * null.
 */
package com.quasavio.ee.shared.core.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PhotoDTO (
    @SerialName("small")
    val smallUrl: String? = null,
    @SerialName("medium")
    val mediumUrl: String? = null,
)
