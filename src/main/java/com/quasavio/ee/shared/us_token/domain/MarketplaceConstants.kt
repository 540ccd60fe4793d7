/*
 * Fixed values for the token marketplace: number formatting precision, a minimum order price,
 * identifier strings for its text, and image names for alerts. The Text and Image objects only
 * hold strings; how they turn into displayed text or pictures is up to their callers.
 */
package com.quasavio.ee.shared.us_token.domain

object MarketplaceConstants {
    /**
     * Amounts have zero fractional digits, so they are whole token counts.
     */
    const val AMOUNT_DECIMALS = 0
    /**
     * Prices keep two fractional digits, so 1.5 is shown as 1.50.
     */
    const val PRICE_DECIMALS = 2

    /**
     * A Float, so any check against it works at Float precision.
     */
    const val MIN_PRICE = 0.1f

    /**
     * Values are snake_case identifiers, not display text; changing a value breaks the match with
     * whatever it is looked up against.
     */
    object Text {
        const val TabTitleBuy = "marketplace_tab_buy"
        const val TabTitleSell = "marketplace_tab_sell"

        const val PlaceOrderButton = "marketplace_place_order_button"

        const val CreateOrderTitle = "marketplace_create_order_title"
        const val CreateOrderButton = "marketplace_create_order_button"
        const val CreateOrderSuccess = "marketplace_create_order_success"

        const val EditOrderTitle = "marketplace_edit_order_title"
        const val EditOrderButton = "marketplace_edit_order_button"
        const val EditOrderSuccess = "marketplace_edit_order_success"

        const val DeleteOrderTitle = "marketplace_delete_order_title"
        const val DeleteOrderDescription = "marketplace_delete_order_description"
        /**
         * Unlike the other keys here, these two and the one below carry no marketplace_ prefix.
         */
        const val DeleteOrderButtonYes = "yes"
        const val DeleteOrderButtonNo = "no"
        const val DeleteOrderSuccess = "marketplace_delete_order_success"

        const val OrderTypeBuy = "marketplace_order_type_buy"
        const val OrderTypeSell = "marketplace_order_type_sell"

        const val PriceTooLow = "marketplace_order_price_too_low"
        const val InsufficientBalance = "marketplace_order_insufficient_balance"

        const val MyOrdersTitle = "marketplace_my_orders_title"

        /**
         * Keys ending in "req" or using "req_" below belong to the requirement alerts, each paired
         * with a title key.
         */
        const val OrderContactsButtonRequirement = "marketplace_order_contacts_button_req"

        const val AlertRequirementMinAmountTitle = "marketplace_req_min_amount_alert_title"
        const val AlertRequirementMinAmount = "marketplace_req_min_amount"

        const val AlertRequirementRegistryAccountTitle = "marketplace_req_registry_account_alert_title"
        const val AlertRequirementRegistryAccount = "marketplace_req_registry_account"

        const val AlertRequirementButtonPrimary = "ok"

        /**
         * Step one has four description parts and step two has three, numbered with Roman
         * numerals.
         */
        const val WelcomeStepOneDescI = "marketplace_onboarding_step_1_desc_i"
        const val WelcomeStepOneDescII = "marketplace_onboarding_step_1_desc_ii"
        const val WelcomeStepOneDescIII = "marketplace_onboarding_step_1_desc_iii"
        const val WelcomeStepOneDescIV = "marketplace_onboarding_step_1_desc_iv"

        const val WelcomeStepTwoDescI = "marketplace_onboarding_step_2_desc_i"
        const val WelcomeStepTwoDescII = "marketplace_onboarding_step_2_desc_ii"
        const val WelcomeStepTwoDescIII = "marketplace_onboarding_step_2_desc_iii"

        const val WelcomeButtonProceed = "marketplace_onboarding_button_proceed"
    }

    /**
     * Image names for alert dialogs, all prefixed with img_.
     */
    object Image {
        const val GeneralAlertImage = "img_oops"
        const val AlertAmount = "img_ustoken_amount"
        const val AlertKoos = "img_ustoken_koos"
    }
}
