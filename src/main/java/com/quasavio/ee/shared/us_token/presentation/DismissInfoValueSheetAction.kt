package com.quasavio.ee.shared.us_token.presentation

//region Dismissals
private fun DismissInfoValueSheetAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::dismissInfoValueSheet
//endregion
