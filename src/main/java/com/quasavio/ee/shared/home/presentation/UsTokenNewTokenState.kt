/*
 * Callback that forwards each invocation to the view model's onUsTokenMarkerClick.
 */
package com.quasavio.ee.shared.home.presentation

private class UsTokenNewTokenState(private val viewModel: HomeViewModelImpl) : () -> Unit {
    override fun invoke() {
        viewModel.onUsTokenMarkerClick()
    }
}
