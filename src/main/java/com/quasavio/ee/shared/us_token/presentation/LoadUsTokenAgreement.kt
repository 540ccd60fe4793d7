package com.quasavio.ee.shared.us_token.presentation

private suspend fun UsTokenViewModelImpl.loadUsTokenAgreement(tokenAgreement: String?, agreementId: Long) {
    // Supplied text skips the fetch and leaves the loading state untouched.
    if (tokenAgreement != null) {
        updateStateWithAgreement(
            tokenAgreement = tokenAgreement,
            agreementVisible = true
        )
        return
    }
    updateLoadingState(isLoading = true)
    getAgreement(agreementId = agreementId).onSuccess { agreement ->
        this.agreement = agreement
        updateStateWithAgreement(
            tokenAgreement = agreement.content,
            agreementVisible = true
        )
    }.onFailure { cause ->
        handleException(
            cause = cause,
            errorMessage = "could not load us token agreement!"
        )
    }
    // Runs after either outcome, so a fetch always ends loading.
    updateLoadingState(isLoading = false)
}
