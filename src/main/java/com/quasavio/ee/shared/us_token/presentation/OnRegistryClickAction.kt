/*
 * Binds the view model's onRegistryClick as a plain no-argument callback.
 */
package com.quasavio.ee.shared.us_token.presentation

private fun OnRegistryClickAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::onRegistryClick
