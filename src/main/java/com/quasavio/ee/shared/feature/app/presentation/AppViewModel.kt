package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class AppViewModel : BaseViewModel() {
    /**
     * One-off notifications such as errors, an applied promo code or session termination, kept
     * apart from AppUiState.
     */
    abstract val eventFlow: CommonFlow<AppUiEvent>
    /**
     * Current app state, including login status and deep link source.
     */
    abstract val stateFlow: CommonStateFlow<AppUiState>

    /**
     * Notifies the ViewModel that the initial data loading is complete.
     */
    abstract fun onDataLoaded()

    /**
     * Handles the deep link source parameter.
     * @param source The source string from the deep link.
     */
    abstract fun handleDeepLinkSourceParam(source: String)

    /**
     * Handles the promo code deep link parameter.
     * @param promoCode The string associated with the promo code parameter.
     */
    abstract fun handleDeepLinkPromoCodeParam(promoCode: String)
}
