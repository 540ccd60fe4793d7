/*
 * Shows agreement text read-only. A supplied text is shown directly; otherwise the agreement is
 * fetched by id, stored on the view model and its content shown.
 */
package com.quasavio.ee.shared.us_token.presentation

private suspend fun UsTokenViewModelImpl.loadUsTokenAgreement(tokenAgreement: String?, agreementId: Long) {
    if (tokenAgreement != null) {
        updateStateWithAgreement(
            content = tokenAgreement,
            readOnly = true
        )
        return
    }
    updateLoadingState(loading = true)
    getAgreement(id = agreementId).onSuccess { agreement ->
        this.agreement = agreement
        updateStateWithAgreement(
            content = agreement.content,
            readOnly = true
        )
    }.onFailure { cause ->
        handleException(
            t = cause,
            message = "could not load us token agreement!"
        )
    }
    // Runs after both success and failure, so loading is always cleared.
    updateLoadingState(loading = false)
}
