package com.quasavio.ee.shared.us_token.presentation

//region Methods
private fun DisplayInfoPriceSheetAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::displayInfoPriceSheet
//endregion
