package com.quasavio.ee.shared.us_token.presentation

//region Bottom sheet
private fun CloseLegalBottomSheetAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::closeLegalBottomSheet
//endregion
