/*
 * Creates a need through the view model's create use case and, on success, wires a new
 * price-adjust view model into the shared state before announcing readiness; on failure it logs,
 * reports the error and sends a cancel event.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.domain.model.NeedType
import com.quasavio.ee.shared.deal.domain.use_case.CreateNeed
import kotlinx.coroutines.flow.update

internal class CreateNeedBlock(
    private val arg: NeedParams.Create,
    private val impl: NeedViewModelImpl
) {
    suspend operator fun invoke() {
            // Arguments are positional, so their order must match the CreateNeed.Params
            // constructor.
            val params = CreateNeed.Params(
                arg.initialPrice,
                arg.price,
                arg.currency,
                arg.referenceId,
                arg.latitude,
                arg.longitude,
                arg.type,
                arg.comment,
            )
            impl.createNeedUseCase(params).run {
                onSuccess { need ->
                    impl.log.i("successfully created need #${need.id}")
                    // The price view model is stored before the state update, which copies its
                    // current state once as a snapshot rather than following later changes.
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

                    // Runs after the state already holds the new need, so onNeedReady and the
                    // event receivers see state that contains it.
                    impl.onNeedReady()
                    impl.eventChannel.send(NeedUiEvent.OnNeedReady)
                }
                onFailure {
                    impl.log.e("failed to create need: ${it.message}")
                    impl.errorManager.pushError(it)
                    impl.eventChannel.send(NeedUiEvent.OnNeedCanceled)
                }
            }
    }
}
