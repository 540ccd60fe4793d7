/*
 * Loads the user's unaccepted agreements once on creation and lets the screen accept them one at a
 * time. All state lives in one MutableStateFlow, exposed read-only as stateFlow. The accept
 * handler travels inside the state itself, so the UI calls whatever callback the state it renders
 * holds. Accepting sets loading, calls the status use case, then drops the item from the list on
 * success or pushes the error on failure.
 */
package com.quasavio.ee.shared.account.presentation.unaccepted_agreements

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.model.Agreement
import com.quasavio.ee.shared.account.domain.use_case.ChangeAgreementAcceptedStatus
import com.quasavio.ee.shared.account.domain.use_case.GetUnacceptedAgreements
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UnacceptedAgreementsViewModelImpl(
    private val getUnacceptedAgreements: GetUnacceptedAgreements,
    private val changeAgreementStatus: ChangeAgreementAcceptedStatus,
    private val errorManager: ErrorManager,
    private val log: Logger,
) : UnacceptedAgreementsViewModel() {

    /**
     * Starts with loading on and items null, so the UI can tell "not loaded yet" from an empty
     * list.
     */
    private val mStateFlow: MutableStateFlow<UnacceptedAgreementsUiState> =
        MutableStateFlow(UnacceptedAgreementsUiState(true, null, ::onAcceptAgreementClick))

    override val stateFlow: CommonStateFlow<UnacceptedAgreementsUiState> = mStateFlow.cStateFlow()

    /**
     * Must stay below mStateFlow: initializers and init blocks run in declaration order, and
     * loadData writes to that flow.
     */
    init {
        loadData()
    }

    private fun loadData() {
        scope.launch {
            log.i { "Load unaccepted agreements" }

            // A failed load is only logged, not pushed to errorManager. It then shows as an empty
            // list with loading off. Token agreements are left to the token screen's agreement sheet.
            getUnacceptedAgreements(usToken = false, forceReload = false)
                .onSuccess { agreements ->
                    log.i { "Load unaccepted agreements succeeded" }

                    handleAgreements(agreements)
                }
                .onFailure {
                    log.e { "Load unaccepted agreements failed. Error: ${it.message}" }

                    handleAgreements(emptyList())
                }
        }
    }

    private fun onAcceptAgreementClick(agreement: UnacceptedAgreementUiModel) {
        scope.launch {
            log.i { "Accept agreement. Title: '${agreement.title}'" }

            updateLoading(true)

            val params = ChangeAgreementAcceptedStatus.Params(agreement.id, true)

            changeAgreementStatus(params)
                .onSuccess {
                    log.i { "Accept agreement succeeded" }

                    // Drops the accepted item by id, e.g. items with ids [1, 2, 3] and accepting 2
                    // gives [1, 3]. If items is still null because the load hasn't finished, the
                    // result is an empty list, not null.
                    mStateFlow.update {
                        val filteredItems = it.items?.filter { it.id != agreement.id }

                        it.copy(loading = false, items = filteredItems ?: emptyList())
                    }
                }
                .onFailure {
                    log.e { "Accept agreement failed. Error: ${it.message}" }

                    // The list is left as it was, so the item stays visible for another try; only
                    // loading is cleared before the error goes to errorManager.
                    updateLoading(false)
                    errorManager.pushError(it)
                }
        }
    }

    private fun updateLoading(loading: Boolean) {
        mStateFlow.update { it.copy(loading = loading) }
    }

    private fun handleAgreements(agreements: List<Agreement>) {
        val items = agreements.map { it.toUiModel() }

        // Clears loading together with setting items, so the screen never shows a loaded list with
        // the spinner still on.
        mStateFlow.update { it.copy(loading = false, items = items) }
    }

    private fun Agreement.toUiModel() =
        UnacceptedAgreementUiModel(id = id, title = title, content = content)
}
