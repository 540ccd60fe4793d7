/*
 * Drives a ride-reason picker for one contract company. On creation it loads the company's reasons
 * and the user's last saved choice into a single UI state flow, and one-off outcomes go out
 * through a buffered event channel. Clicking a reason checks it and enables submit. Submitting
 * reads the comment, saves the choice and emits a confirmation event. Loading and submitting run
 * in the inherited scope, saving runs in appScope, and the state carries the click handlers so
 * views call back through it.
 */
package com.quasavio.ee.shared.trip.presentation.ride_reason

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.trip.domain.model.RideReason
import com.quasavio.ee.shared.trip.domain.model.RideReasonData
import com.quasavio.ee.shared.trip.domain.use_case.GetContractRideReasons
import com.quasavio.ee.shared.trip.domain.use_case.GetLastContractRideReasonUseCase
import com.quasavio.ee.shared.trip.domain.use_case.SaveLastContractRideReasonUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class RideReasonViewModelImpl(
    private val contractCompanyId: Long,
    private val getContractRideReasons: GetContractRideReasons,
    private val getLastContractRideReason: GetLastContractRideReasonUseCase,
    private val saveLastContractRideReason: SaveLastContractRideReasonUseCase,
    private val appScope: CoroutineScope,
    private val log: Logger,
) : RideReasonViewModel() {

    /**
     * Starts in a loading state with nothing checked and submit disabled. The handlers are bound
     * here as method references.
     */
    private val mStateFlow = MutableStateFlow(
        RideReasonUiState(
            loading = true,
            items = emptyList(),
            checkedItemId = null,
            submitEnabled = false,
            onReasonClick = ::onReasonClick,
            onSubmitClick = ::onSubmitClick,
        )
    )
    override val stateFlow: CommonStateFlow<RideReasonUiState> = mStateFlow.cStateFlow()

    /**
     * Buffered so sends rarely suspend. receiveAsFlow hands each event to only one collector.
     */
    private val eventChannel = Channel<RideReasonUiEvent>(Channel.BUFFERED)
    override val eventFlow: CommonFlow<RideReasonUiEvent> = eventChannel.receiveAsFlow().cFlow()

    private val commentText = MutableStateFlow("")
    /**
     * The text field writes straight into commentText, which loadData prefills and onSubmitClick
     * reads.
     */
    override val comment = TextFieldUiState(
        label = null,
        placeholder = uiTextResource("type_your_message"),
        text = commentText.cMutableStateFlow(),
        error = MutableStateFlow(null).cStateFlow(),
        maxCharacterCount = 300,
    )

    init {
        // Runs after the property initializers above, so the state flow and channel already exist
        // when loadData uses them.
        loadData()
    }

    private fun loadData() {
        scope.launch {
            log.i { "Load ride reasons." }
            mStateFlow.update { it.copy(loading = true) }
            val result = getContractRideReasons(contractCompanyId)
            result.onSuccess { rideReasons ->
                log.i { "Successfully loaded ride reasons." }
                // An empty list signals that no reason is needed, but execution continues and
                // still applies the saved comment and an empty item list.
                if (rideReasons.isEmpty()) {
                    eventChannel.send(OnReasonNotRequired)
                }
                val lastUserChoice = getLastContractRideReason(contractCompanyId)
                val reasons = rideReasons.map { it.toRideReasonUiModel() }
                // Keeps any text already typed when there is no saved choice.
                commentText.update { lastUserChoice?.comment ?: it }
                mStateFlow.update {
                    // Checks the saved reason only if its id is still in the loaded list. For
                    // example, a saved id 7 that is missing leaves nothing checked and submit
                    // disabled.
                    val checkedItemId = reasons.firstOrNull { item ->
                        lastUserChoice != null && item.id == lastUserChoice.reason
                    }?.id
                    it.copy(
                        items = reasons,
                        checkedItemId = checkedItemId,
                        submitEnabled = checkedItemId != null,
                    )
                }
            }
            // A load failure sends the same event as an empty reason list.
            result.exceptionOrNull()?.let { error ->
                log.e { "Failed to load ride reasons: ${error.message}" }
                eventChannel.send(OnReasonNotRequired)
            }
            // Clears loading after either outcome.
            mStateFlow.update { it.copy(loading = false) }
        }
    }

    private fun onReasonClick(reason: RideReasonUiModel) {
        log.i { "Reason clicked. Id: ${reason.id}. Title: ${reason.title}" }
        mStateFlow.update {
            it.copy(
                checkedItemId = reason.id,
                submitEnabled = true
            )
        }
    }

    private fun onSubmitClick() {
        scope.launch {
            log.i { "Submit clicked." }
            // Ends silently, with no event, if no item matches the checked id.
            val checkedItem = mStateFlow.value.run {
                items.firstOrNull { it.id == checkedItemId }
            } ?: return@launch
            // A whitespace-only comment becomes null. For example, "  " becomes null and " late "
            // becomes "late".
            val comment = commentText.value.trim().ifBlank { null }
            // saveChoice only launches the save and returns, so the confirmation is sent without
            // waiting for it to finish.
            saveChoice(checkedItem, comment)
            eventChannel.send(
                OnReasonConfirmed(
                    reasonId = checkedItem.id,
                    comment = comment,
                )
            )
        }
    }

    private fun saveChoice(reason: RideReasonUiModel, comment: String?) {
        appScope.launch {
            log.i { "Save choice." }
            saveLastContractRideReason(
                companyId = contractCompanyId,
                data = RideReasonData(reason = reason.id, comment = comment),
            )
        }
    }

    /**
     * Copies only id and title into the UI model.
     */
    private fun RideReason.toRideReasonUiModel() = RideReasonUiModel(
        id = id,
        title = title,
    )
}
