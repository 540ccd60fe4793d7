/*
 * Drives the promo screen by keeping one UI state flow that `load` fills with the campaigns from
 * the use case. Each campaign becomes an item state with its own callbacks. The promo code field
 * keeps its text and error in separate flows, and the field state exposes both. Applying a code
 * reads the trimmed text and calls the apply use case. On success it clears the field and reloads
 * the list. If either call fails, the loading flag is cleared and the exception goes to the error
 * manager.
 */
package com.quasavio.ee.shared.promo.presentation

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.promo.domain.entity.PromoCampaign
import com.quasavio.ee.shared.promo.domain.entity.PromoCode
import com.quasavio.ee.shared.promo.domain.use_case.ApplyPromoCodeUseCase
import com.quasavio.ee.shared.promo.domain.use_case.GetPromoCampaignsUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.number

class PromoViewModelImpl(
    private val getPromoCampaignsUseCase: GetPromoCampaignsUseCase,
    private val applyPromoCodeUseCase: ApplyPromoCodeUseCase,
    private val errorManager: ErrorManager,
    private val log: Logger,
) : PromoViewModel() {

    /**
     * The state starts with isLoading true, so the first emission already shows loading before
     * `load` has run. applyPromoCode is bound to this instance's handler, so the click action
     * travels inside the state.
     */
    private val mStateFlow: MutableStateFlow<PromoUiState> =
        MutableStateFlow(
            PromoUiState(
                isLoading = true,
                items = emptyList(),
                applyPromoCode = this::onApplyPromoCodeClick,
            )
        )
    override val stateFlow: CommonStateFlow<PromoUiState> = mStateFlow.cStateFlow()

    private val mPromoCodeText = MutableStateFlow("")

    private val mPromoCodeError: MutableStateFlow<UiText?> = MutableStateFlow(null)
    override val promoCodeTextFieldState: TextFieldUiState = TextFieldUiState(
        label = null,
        placeholder = uiTextResource("promo_code_textfield_placeholder"),
        text = mPromoCodeText.cMutableStateFlow(),
        error = mPromoCodeError.cStateFlow(),
        supportingText = uiTextResource("promo_code_textfield_supporting_text")
    )

    /**
     * Init runs after the property initializers declared above it, so `load` finds mStateFlow and
     * the text flows already created.
     */
    init {
        load()
    }

    private fun load() {
        scope.launch {
            updateLoadingState(isLoading = true)
            val result: Result<List<PromoCampaign>> = getPromoCampaignsUseCase()
            result
                .onSuccess { campaigns ->
                    log.i { "successfully loaded promo" }
                    log.i(campaigns.joinToString(transform = { "#${it.id}.'${it.title}'" }))
                    // One update sets both the list and isLoading false, so no emission shows the
                    // new items still marked as loading.
                    mStateFlow.update {
                        it.copy(
                            isLoading = false,
                            items = campaigns.map(this@PromoViewModelImpl::toUiState)
                        )
                    }
                }
                .onFailure { exception ->
                    log.e("failed to load promo: ${exception.message}")
                    updateLoadingState(isLoading = false)
                    errorManager.pushError(exception)
                }
        }
    }

    private fun onApplyPromoCodeClick() {
        // A code of only spaces counts as blank and is ignored with no log or request. A code like
        // " ABC " is sent as "ABC".
        val promoCodeStr = mPromoCodeText.value.trim()
        if (promoCodeStr.isBlank()) return
        log.i { "clicked apply promo code" }
        scope.launch {
            updateLoadingState(isLoading = true)
            val params = ApplyPromoCodeUseCase.Params(
                code = PromoCode(promoCodeStr),
            )
            val result: Result<Unit> = applyPromoCodeUseCase(params)
            result
                .onSuccess {
                    log.i { "successfully applied promo code" }
                    mPromoCodeText.value = ""
                    mPromoCodeError.value = null
                    // The field text and error are reset only on success. `load` raises isLoading
                    // again, so the flag set at the start of this apply stays on until the
                    // refreshed list arrives.
                    load()
                }
                .onFailure { exception ->
                    log.e("failed to apply promo code: ${exception.message}")
                    updateLoadingState(isLoading = false)
                    errorManager.pushError(exception)
                }
        }
    }

    private fun onActivatePromoClicked(promo: PromoCampaign) {
        log.i("clicked activate on promo #${promo.id}.'${promo.title}'")
    }

    private fun onRemovePromoClicked(promo: PromoCampaign) {
        log.i("clicked remove on promo #${promo.id}.'${promo.title}'")
    }

    private fun updateLoadingState(isLoading: Boolean) {
        mStateFlow.update {
            it.copy(isLoading = isLoading)
        }
    }

    /**
     * validUntilText is null when the campaign has no expiry date, and is otherwise a formatted
     * resource text.
     */
    private fun toUiState(campaign: PromoCampaign): PromoItemUiState = PromoItemUiState(
        id = campaign.id,
        iconUrl = campaign.iconUrl,
        title = campaign.title,
        description = campaign.description,
        validUntilText = campaign.expireAt?.let { date ->
            val year = date.year
            // Month and day are zero-padded to two digits. For example, day 7 and month 9 give
            // "07.09." followed by the year.
            val month = "${date.month.number}".padStart(2, '0')
            val day = "${date.dayOfMonth}".padStart(2, '0')
            uiTextResource("promo_valid_until_format", "$day.$month.$year")
        },
        isActive = campaign.isActive,
        isExpired = campaign.isExpired,
        data = campaign,
        activate = { onActivatePromoClicked(campaign) },
        remove = { onRemovePromoClicked(campaign) },
    )
}
