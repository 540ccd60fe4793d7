package com.quasavio.ee.shared.us_token.presentation

//region Dismissals
private fun DismissMarketplaceAgreementAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::dismissMarketplaceAgreement
//endregion
