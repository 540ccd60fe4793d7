/*
 * Applies a promo code string through the view model and reports the outcome: success logs and
 * sends OnPromoCodeApplied, and failure logs and pushes the error.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.promo.domain.entity.PromoCode
import com.quasavio.ee.shared.promo.domain.use_case.ApplyPromoCodeUseCase

internal suspend fun applyPendingPromoCode(promoCode: String, viewModel: AppViewModelImpl) {
    viewModel.applyPromoCode(
        ApplyPromoCodeUseCase.Params(
            code = PromoCode(promoCode)
        )
    )
        .onSuccess {
            viewModel.log.i { "Successfully applied promo code from deeplink" }
            viewModel.eventChannel.send(AppUiEvent.OnPromoCodeApplied)
        }.onFailure { e ->
            viewModel.log.e { "Failed to apply promo code from deeplink: ${e.message}" }
            // The whole throwable is passed on, while the log line above keeps only its message.
            viewModel.errorManager.pushError(e)
        }
}
