/*
 * Restores an existing need by reference id and, on success, installs a price-adjust view model,
 * copies its current state into the shared state and signals readiness; failures are logged,
 * reported and answered with a cancel event.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.domain.model.NeedType
import com.quasavio.ee.shared.deal.domain.use_case.RestoreNeed
import kotlinx.coroutines.flow.update

internal class RestoreNeedBlock(
    private val arg: NeedParams.Restore,
    private val impl: NeedViewModelImpl
) {
    suspend operator fun invoke() {
            val params = RestoreNeed.Params(
                arg.referenceId,
            )
            impl.restoreNeedUseCase(params).run {
                onSuccess { need ->
                    impl.log.i("successfully restored need #${need.id}")

                    // Assigned before the state update so the stored view model and the copied
                    // priceUiState come from the same instance.
                    val adjustPriceViewModel = impl.createAdjustPriceViewModel(need)
                    impl.adjustPriceViewModel = adjustPriceViewModel
                    impl.mStateFlow.update {
                        it.copy(
                            isDelivery = need.type == NeedType.Delivery,
                            priceChangeEnabled = true,
                            priceUiState = adjustPriceViewModel.stateFlow.value,
                            data = need
                        )
                    }

                    // Called only after the state contains the restored need, and the UI event
                    // follows it.
                    impl.onNeedReady()
                    impl.eventChannel.send(NeedUiEvent.OnNeedReady)
                }
                onFailure {
                    impl.log.e("failed to restore need: ${it.message}")
                    impl.errorManager.pushError(it)
                    impl.eventChannel.send(NeedUiEvent.OnNeedCanceled)
                }
            }
    }
}
