package com.quasavio.ee.shared.us_token.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Модель состояния токенов пользователя.
 *
 * Все поля опциональны: отсутствующие в ответе поля остаются null.
 */
@Serializable
internal class UsTokenDTO(
    @SerialName("agreement_id") val agreementId: Long? = null,
    @SerialName("agreement_allowed") val agreementAllowed: Boolean? = null,
    @SerialName("transfer_allowed") val transferAllowed: Boolean? = null,
    @SerialName("billboard_allowed") val billboardAllowed: Boolean? = null,
    @SerialName("us_token_billboard_agreement_accepted") val billboardAgreementAccepted: Boolean? = null,
    val tokens: Float? = null,
    @SerialName("koos_registration_required") val koosRegistrationRequired: Boolean? = null,
    @SerialName("show_koos_registration_notice") val showKoosRegistrationNotice: Boolean? = null,
    @SerialName("show_registration_button") val showKoosRegistrationButton: Boolean? = null,
)
