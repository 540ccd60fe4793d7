package com.quasavio.ee.shared.us_token.presentation

//region Methods
private fun ToggleCollectingAction(receiver: UsTokenViewModelImpl):
       (Boolean) -> Unit = receiver::toggleCollecting
//endregion
