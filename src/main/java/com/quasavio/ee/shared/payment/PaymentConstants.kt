/*
 * Holds payment-related string constants in two groups, Text and Icon. Because they are const val,
 * they are inlined into callers at compile time, so changing a value requires recompiling every
 * module that uses it.
 */
package com.quasavio.ee.shared.payment

object PaymentConstants {

    object Text {
        /**
         * Text.FilterCreditCard and Icon.FilterCreditCard share a name but hold different values,
         * so references must keep the group qualifier.
         */
        const val FilterCreditCard = "filter_credit_card"

        const val FilterCardTerminal = "filter_card_terminal"
        const val FilterMobile = "filter_mobile_payment"
        const val FilterCash = "filter_cash_payment"
        const val FilterContract = "filter_contract_payment"
        const val FilterMobileProvider = "format_mobile_payment_provider"
        const val DefaultMethod = "payment_methods_selected_description"

        const val DefaultMethodChangedMessage = "format_default_payment_method_alert"

        /**
         * Off maps to the unchecked key and On to the checked key.
         */
        const val ForusCreditsOff = "payments_quasavio_credits_description_unchecked"
        const val ForusCreditsOn = "payments_quasavio_credits_description_checked"

        const val AddCreditCardError = "error_saving_card"
    }

    object Icon {

        /**
         * Every card-brand key shares the ic_cc_ prefix, including CCUnknown.
         */
        const val CCMastercard = "ic_cc_mastercard"
        const val CCVisa = "ic_cc_visa"

        const val CCAmex = "ic_cc_amex"
        const val CCDinersClub = "ic_cc_diners_club"
        const val CCDiscover = "ic_cc_discover"
        const val CCHiper = "ic_cc_hiper"
        const val CCHipercard = "ic_cc_hipercard"
        const val CCJcb = "ic_cc_jcb"
        const val CCMaestro = "ic_cc_maestro"
        const val CCUnionpay = "ic_cc_unionpay"
        const val CCUnknown = "ic_cc_unknown"

        const val FilterCreditCard = "ic_credit_card_16"
        const val FilterCardTerminal = "ic_card_terminal_16"
        const val FilterCash = "ic_cash_16"
        const val FilterContract = "ic_contract_16"
    }
}
