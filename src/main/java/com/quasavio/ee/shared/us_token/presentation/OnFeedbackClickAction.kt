/*
 * Binds the view model's onFeedbackClick as a plain no-argument callback.
 */
package com.quasavio.ee.shared.us_token.presentation

private fun OnFeedbackClickAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::onFeedbackClick
