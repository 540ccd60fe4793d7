/*
 * Wraps the fragment's cancel-request handler as a no-argument function that forwards each call.
 */
package com.quasavio.ee.presentation.home

private class CancelRequestAction(
    private val fragment: HomeFragment,
) : () -> Unit {

    override fun invoke() {
        fragment.onCancelRequestButtonClicked()
    }
}
