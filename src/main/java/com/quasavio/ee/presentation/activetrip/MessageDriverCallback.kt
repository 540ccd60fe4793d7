/*
 * Passes a message to the fragment's view model to send to the driver.
 */
package com.quasavio.ee.presentation.activetrip

class MessageDriverCallback(
    private val fragment: TripFragment
) : (String?) -> Unit {
    override fun invoke(message: String?) {
        // A null message is dropped without reaching the view model.
        if (message != null) {
            fragment.viewModel.sendMessageToDriver(message)
        }
    }
}
