/*
 * Maps communication preferences between API and domain shapes. Each DTO group becomes a domain
 * group or null, and each preference type becomes the category string the API uses.
 */
package com.quasavio.ee.shared.account.data.mapper

import com.quasavio.ee.shared.account.data.api.CommunicationPreferencesDTO
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferences
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesGroups
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesType

internal fun CommunicationPreferencesDTO.toCommunicationPreferencesGroups():
        CommunicationPreferencesGroups = CommunicationPreferencesGroups(
    marketing = marketing?.toCommunicationPreferences(),
    promotions = promotions?.toCommunicationPreferences(),
    recommendations = recommendations?.toCommunicationPreferences(),
)

/**
 * Returns null only when all three channels are absent. For example, email=true with sms and push
 * missing becomes email true, sms false and push false.
 */
internal fun CommunicationPreferencesDTO.Group.toCommunicationPreferences(): CommunicationPreferences? {
    if (email == null && sms == null && push == null) return null
    return CommunicationPreferences(
        email = email ?: false,
        sms = sms ?: false,
        push = push ?: false,
    )
}

internal fun CommunicationPreferencesType.toApiCategory(): String = when (this) {
    CommunicationPreferencesType.MARKETING -> "marketing"
    CommunicationPreferencesType.PROMOTIONS -> "promotions"
    CommunicationPreferencesType.RECOMMENDATIONS -> "recommendations"
}
