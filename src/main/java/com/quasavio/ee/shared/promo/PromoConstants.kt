/*
 * Holds compile-time string constants for promo text, nested under Text so callers write
 * PromoConstants.Text.Name.
 */
package com.quasavio.ee.shared.promo

object PromoConstants {
    object Text {
        const val CodeTextFieldPlaceholder = "promo_code_textfield_placeholder"
        const val CodeTextFieldSupportingText = "promo_code_textfield_supporting_text"
        const val PromoValidUntilFormat = "promo_valid_until_format"
    }
}
