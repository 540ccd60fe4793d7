/*
 * Serializable body carrying one integer type, with companion constants for known onboarding
 * values.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
class NoticeViewedBodyDTO(val type: Int) {
    companion object {
        const val TYPE_ONBOARDING_BADGE = 1
        const val TYPE_ONBOARDING_SKIPPED = 2
    }
}
