/*
 * Binds the view model's onLegalPrivacyPolicyClick as a no-argument callback.
 */
package com.quasavio.ee.shared.us_token.presentation

private fun OnLegalPrivacyPolicyClickAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::onLegalPrivacyPolicyClick
