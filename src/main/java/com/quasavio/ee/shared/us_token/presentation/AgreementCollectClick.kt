/*
 * Exposes the view model's agreement-collect handler as a no-argument function value.
 */
package com.quasavio.ee.shared.us_token.presentation

internal data class AgreementCollectClick(
    private val viewModel: UsTokenViewModelImpl,
) : () -> Unit {
    override fun invoke() {
        viewModel.onAgreementCollectClick()
    }
}
