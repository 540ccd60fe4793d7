package com.quasavio.ee.shared.us_token.presentation

//region Navigations
private fun OnLegalClickAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::onLegalClick
//endregion
