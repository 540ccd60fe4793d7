/*
 * Maps each card type to the string key of its icon; Java callers reach it through the class name
 * AddCreditCardUiStateKt.
 */
@file:JvmName("AddCreditCardUiStateKt")

package com.quasavio.ee.shared.payment.presentation.addcreditcard

import com.quasavio.ee.shared.payment.domain.model.CreditCardType

/**
 * The when has no else branch, so adding a CreditCardType entry stops compilation until a key is
 * added here.
 */
val CreditCardType.iconKey: String
    get() = when (this) {
        CreditCardType.Visa -> "ic_cc_visa"
        CreditCardType.Mastercard -> "ic_cc_mastercard"
        CreditCardType.Discover -> "ic_cc_discover"
        CreditCardType.Amex -> "ic_cc_amex"
        CreditCardType.DinersClub -> "ic_cc_diners_club"
        CreditCardType.Jcb -> "ic_cc_jcb"
        CreditCardType.Maestro -> "ic_cc_maestro"
        CreditCardType.UnionPay -> "ic_cc_unionpay"
        CreditCardType.Hiper -> "ic_cc_hiper"
        CreditCardType.HiperCard -> "ic_cc_hipercard"
        CreditCardType.Unknown -> "ic_cc_unknown"
    }
