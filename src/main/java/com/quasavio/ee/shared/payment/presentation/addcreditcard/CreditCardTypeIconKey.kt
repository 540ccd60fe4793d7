package com.quasavio.ee.shared.payment.presentation.addcreditcard

import com.quasavio.ee.shared.payment.domain.model.CreditCardType

/**
 * Function form of CreditCardType.iconKey for callers that pass the type as an argument. It lives
 * in its own file because the property's getter already compiles to getIconKey in
 * AddCreditCardUiStateKt.
 */
fun getIconKey(cardType: CreditCardType): String = cardType.iconKey
