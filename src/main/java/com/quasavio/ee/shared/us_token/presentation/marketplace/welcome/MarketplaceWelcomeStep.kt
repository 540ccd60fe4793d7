/*
 * Models the marketplace onboarding as a closed set of two steps, each carrying its own
 * description lines as resource-backed UiText values.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.welcome

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextResource

sealed class MarketplaceWelcomeStep {
    /**
     * Every field has a default, so One() alone builds the four-part first step; a caller
     * overrides only the texts it wants to change.
     */
    data class One(
        val textI: UiText = uiTextResource("marketplace_onboarding_step_1_desc_i"),
        val textII: UiText = uiTextResource("marketplace_onboarding_step_1_desc_ii"),
        val textIII: UiText = uiTextResource("marketplace_onboarding_step_1_desc_iii"),
        val textIV: UiText = uiTextResource("marketplace_onboarding_step_1_desc_iv"),
    ) : MarketplaceWelcomeStep()

    /**
     * Same pattern as One, but with three description parts.
     */
    data class Two(
        val textI: UiText = uiTextResource("marketplace_onboarding_step_2_desc_i"),
        val textII: UiText = uiTextResource("marketplace_onboarding_step_2_desc_ii"),
        val textIII: UiText = uiTextResource("marketplace_onboarding_step_2_desc_iii"),
    ) : MarketplaceWelcomeStep()
}
