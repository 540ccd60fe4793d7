/*
 * Serializable profile-update body whose three nullable fields are encoded under the keys
 * firstname, lastname and email.
 */
package com.quasavio.ee.shared.account.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class UpdateProfileBodyDTO(
    @SerialName("firstname") val firstName: String?,
    @SerialName("lastname") val lastName: String?,
    val email: String?,
)
