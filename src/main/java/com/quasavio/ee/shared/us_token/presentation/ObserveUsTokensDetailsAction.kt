package com.quasavio.ee.shared.us_token.presentation

import com.quasavio.ee.shared.us_token.domain.model.UsTokensDetails

//region Observers
private fun ObserveUsTokensDetailsAction(receiver: UsTokenViewModelImpl): suspend (UsTokensDetails) -> Unit =
    receiver::updateState
//endregion
