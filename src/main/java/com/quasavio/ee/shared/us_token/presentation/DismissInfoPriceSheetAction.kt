package com.quasavio.ee.shared.us_token.presentation

//region Dismissals
private fun DismissInfoPriceSheetAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::dismissInfoPriceSheet
//endregion
