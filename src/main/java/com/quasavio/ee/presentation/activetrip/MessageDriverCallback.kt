package com.quasavio.ee.presentation.activetrip

class MessageDriverCallback(
    private val fragment: TripFragment
) : (String?) -> Unit {
    override fun invoke(p1: String?) {
        // A null message is ignored, so nothing is sent to the view model.
        if (p1 != null) {
            fragment.viewModel.sendMessageToDriver(p1)
        }
    }
}
