package com.quasavio.ee.shared.us_token.presentation

//region Methods
private fun DisplayInfoValueSheetAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::displayInfoValueSheet
//endregion
