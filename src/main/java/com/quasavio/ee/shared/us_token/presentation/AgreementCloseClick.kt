/*
 * Exposes the view model's agreement-close handler as a no-argument function value.
 */
package com.quasavio.ee.shared.us_token.presentation

/**
 * Equality follows the wrapped view model, as with any data class.
 */
internal data class AgreementCloseClick(
    private val viewModel: UsTokenViewModelImpl,
) : () -> Unit {
    override fun invoke() {
        viewModel.onAgreementCloseClick()
    }
}
