/*
 * Calls the fragment's onMenuButtonClicked whenever this no-argument function is invoked.
 */
package com.quasavio.ee.presentation.activetrip

class OnMenuButtonClickedReference(private val fragment: TripFragment) : () -> Unit {
    override fun invoke() = fragment.onMenuButtonClicked()
}
