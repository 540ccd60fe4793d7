/*
 * Builds the custom tip amount view model from a starting amount and a currency code passed by the
 * caller. The code is turned into a Currency before the view model is constructed.
 */
package com.quasavio.ee.shared.trip.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.trip.presentation.tips.custom_amount.TipsAddCustomAmountViewModel
import com.quasavio.ee.shared.trip.presentation.tips.custom_amount.TipsAddCustomAmountViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Parameters are read by position: first the nullable Float amount, then the nullable currency
 * code. The amount is passed through unchanged, even when it is null.
 */
internal val tipsAddCustomAmountViewModelFactory: Scope.(ParametersHolder) -> TipsAddCustomAmountViewModel =
    { (amount: Float?, currencyCode: String?) ->
        // Missing or unknown currency codes fall back to no currency
        val currency = currencyCode?.let { Currency.forCodeOrNull(it) } ?: Currency.none
        TipsAddCustomAmountViewModelImpl(
            amount,
            currency,
            get<GetAppSettings>(),
            get<Logger>(parameters = TipsAddCustomAmountViewModelParams(arrayOf("TipsAddCustomAmountViewModel")))
        )
    }
