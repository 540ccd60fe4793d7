/*
 * Holds the state of a category picker and turns taps into one-off events. Category lists arrive
 * through updateCategories, which puts requestable categories first and keeps the earlier
 * selection when its id is still present. Selecting a category rewrites the selection flags and
 * relative positions and refreshes the request button. For a deal category it also creates an
 * AdjustPriceViewModel and observes it, so the price buttons and the button title follow the
 * adjusted price. Events pass through a buffered channel read as a flow, and loading hides the
 * title, description and price buttons.
 */
package com.quasavio.ee.shared.trip.presentation.categories

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.categories.domain.model.Category
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceConfig
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceViewModel
import com.quasavio.ee.shared.core.util.joinToUiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.deal.domain.use_case.GetDealConfig
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.trip.presentation.categories.CategoryUiState.RelativePosition
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class CategoriesViewModelImpl(
    private val getDealConfig: GetDealConfig,
    private val log: Logger,
) : CategoriesViewModel() {
    /**
     * The request button starts disabled and not loading. Click handlers are bound as method
     * references, so callbacks from the UI reach this instance.
     */
    private val mStateFlow = MutableStateFlow(
        CategoriesUiState(
            requestButton = RequestButtonUiState(
                title = uiTextResource("home_confirm_category_button_title"),
                enabled = false,
                loading = false,
                onClick = ::onRequestClick,
            ),
            onPaymentMethodClick = ::onPaymentMethodClick,
        )
    )
    override val stateFlow: CommonStateFlow<CategoriesUiState> = mStateFlow.cStateFlow()

    /**
     * With receiveAsFlow, each event reaches only one collector and is not replayed. A send
     * suspends only when the buffer is full.
     */
    private val eventChannel = Channel<CategoriesUiEvent>(Channel.BUFFERED)
    override val eventFlow: CommonFlow<CategoriesUiEvent> =
        eventChannel.receiveAsFlow().cFlow()

    /**
     * These three fields together describe the active price adjuster. resetAdjustPriceViewModel
     * clears all of them, and adjustPriceCategoryId records which category the adjuster belongs
     * to.
     */
    private var currentAdjustPriceViewModel: AdjustPriceViewModel? = null
    private var adjustPriceStateObserverJob: Job? = null
    private var adjustPriceCategoryId: Long? = null

    override fun updateCategories(categories: List<Category>) {
        // The selected id is read from the current state before the new list is applied, so a
        // selection survives a refresh if its id still exists.
        val selectedCategory = findSelectedCategory()
        val selectedCategoryId = selectedCategory?.id
        scope.launch {
            mStateFlow.update {
                // Example: A(position 1, not requestable), B(2, requestable), C(3, requestable)
                // becomes B, C, A. Every entry gets relativePosition CENTER here; positions are
                // only recomputed on selection. The enabled check ignores order, so it uses the
                // unsorted list.
                it.copy(
                    // Requestable categories come first, then the rest
                    categories = categories.sortedBy { it.position }
                        .toUiCategories(selectedCategoryId = selectedCategoryId)
                        .filter { it.requestable } +
                            categories.sortedBy { it.position }
                                .toUiCategories(selectedCategoryId = selectedCategoryId)
                                .filter { !it.requestable },
                    requestButton = it.requestButton.copy(
                        enabled = categories.toUiCategories(selectedCategoryId = selectedCategoryId)
                            .any { c -> c.selected && c.requestable }
                    )
                )
            }
        }
    }

    override fun forceSelectCategory(id: Long) {
        // Clearing the adjuster first makes selectCategory build a fresh one, even when the same
        // deal category is forced again; otherwise configureAdjustPriceViewModel would return
        // early.
        resetAdjustPriceViewModel()
        // Select without sending the selection event
        selectCategory(id, false)
    }

    /**
     * Entries before the selected one get LEFT, the selected one CENTER and later ones RIGHT.
     * Example: selecting B in [A, B, C] gives A LEFT, B CENTER, C RIGHT. An unknown id leaves
     * every entry unselected and LEFT, and title and description become null.
     */
    private fun selectCategory(newCategoryId: Long, updateTripVM: Boolean = true) {
        // The delivery and deal flags come from the entry as it stood before this update.
        val newSelectedCategory = mStateFlow.value.categories.find { it.id == newCategoryId }
        var newSelectedPosition = RelativePosition.LEFT
        mStateFlow.update {
            it.copy(
                title = if (newSelectedCategory?.isDelivery == true) {
                    uiTextResource("delivery_category_offer_price_title")
                } else if (newSelectedCategory?.isDeal == true) {
                    uiTextResource("deal_category_offer_price_title")
                } else null,
                description = if (newSelectedCategory?.isDelivery == true) {
                    uiTextResource("delivery_category_offer_price_description")
                } else if (newSelectedCategory?.isDeal == true) {
                    uiTextResource("deal_category_offer_price_description")
                } else null,
                categories = it.categories.map { category ->
                    if (category.id == newCategoryId) {
                        newSelectedPosition = RelativePosition.RIGHT
                        category.copy(
                            selected = true,
                            relativePosition = RelativePosition.CENTER
                        )
                    } else {
                        category.copy(
                            selected = false,
                            relativePosition = newSelectedPosition
                        )
                    }
                }
            )
        }
        // At this point a new deal category still gets the plain title. When the adjuster's
        // observer starts collecting its StateFlow, it receives the current state and rewrites the
        // title with the price text.
        updateRequestButton()
        val priceButtonsState = if (newSelectedCategory?.isDeal == true) {
            // If the price or currency is missing, no adjuster is created, so the let yields null
            // and no price buttons are shown.
            configureAdjustPriceViewModel(newSelectedCategory)
            currentAdjustPriceViewModel?.let { adjustPriceViewModel ->
                PriceButtonsUiState(
                    minusEnabled = adjustPriceViewModel.stateFlow.value.minusEnabled,
                    plusEnabled = adjustPriceViewModel.stateFlow.value.plusEnabled,
                    onMinusClick = adjustPriceViewModel.stateFlow.value.onMinusClick,
                    onPlusClick = adjustPriceViewModel.stateFlow.value.onPlusClick,
                )
            }
        } else {
            resetAdjustPriceViewModel()
            null
        }
        mStateFlow.update {
            it.copy(
                priceButtons = priceButtonsState
            )
        }
        // Callback events
        if (updateTripVM) sendEvent(CategoriesUiEvent.OnCategorySelected(newCategoryId))
    }

    /**
     * Loading clears the title, description and price buttons and restores the generic button
     * title. enabled stays false after loading ends; only updateRequestButton or updateCategories
     * turn it back on.
     */
    override fun updateLoading(loading: Boolean) {
        mStateFlow.update {
            it.copy(
                title = if (loading) null else it.title,
                description = if (loading) null else it.description,
                requestButton = it.requestButton.copy(
                    title = if (loading) {
                        uiTextResource("home_confirm_category_button_title")
                    } else {
                        it.requestButton.title
                    },
                    enabled = it.requestButton.enabled && !loading,
                    loading = loading
                ),
                priceButtons = if (loading) null else it.priceButtons
            )
        }
    }

    override fun updatePaymentMethod(pm: PaymentMethodUiModel) {
        mStateFlow.update {
            it.copy(
                paymentMethod = pm
            )
        }
    }

    /**
     * Null whenever no deal category has an active adjuster.
     */
    override val adjustPriceViewModel get() = currentAdjustPriceViewModel

    /**
     * Nothing counts as selected when the id is null. Each onClick captures its own category id.
     */
    private fun List<Category>.toUiCategories(selectedCategoryId: Long?) =
        map { category ->
            category.toUiState(
                selected = selectedCategoryId != null && category.id == selectedCategoryId,
                relativePosition = RelativePosition.CENTER,
                onClick = { onCategoryClick(category.id) }
            )
        }

    /**
     * Deal categories with a matching adjuster show the deal title plus the current price text;
     * otherwise the generic title plus the category title is shown. listOfNotNull drops a missing
     * title or price. The button is enabled only when the selected category is requestable, so
     * with no selection it is disabled.
     */
    private fun updateRequestButton() {
        val selectedCategory = findSelectedCategory()
        log.i("Update request button. Category: ${selectedCategory?.id}. Adjust price id: $adjustPriceCategoryId.")
        val newTitle = if (selectedCategory?.isDeal == true
            && adjustPriceCategoryId == selectedCategory.id
            && currentAdjustPriceViewModel != null
        ) {
            val text = currentAdjustPriceViewModel?.stateFlow?.value?.priceText
            val deal = text?.uiTextRaw()
            uiTextResource("home_confirm_category_deal_button_title")
            listOfNotNull(
                uiTextResource("home_confirm_category_deal_button_title"),
                deal
            ).joinToUiText(separator = " ")
        } else {
            listOfNotNull(
                uiTextResource("home_confirm_category_button_title"),
                selectedCategory?.title?.uiTextRaw()
            ).joinToUiText(separator = " ")
        }
        mStateFlow.update {
            it.copy(
                requestButton = it.requestButton.copy(
                    title = newTitle,
                    enabled = selectedCategory?.requestable == true
                )
            )
        }
    }

    private fun configureAdjustPriceViewModel(selectedCategory: CategoryUiState) {
        // Reusing the existing adjuster for the same category keeps the price the user has already
        // adjusted.
        if (adjustPriceCategoryId != null
            && adjustPriceCategoryId == selectedCategory.id
        ) return
        resetAdjustPriceViewModel()

        // The price factors and step are read from getDealConfig on every new adjuster. Either `?:
        // return` leaves the adjuster fields cleared by the reset above.
        AdjustPriceViewModel(
            initialPrice = selectedCategory.priceRaw ?: return,
            currencyCode = selectedCategory.currency?.code ?: return,
            config = with(getDealConfig()) {
                AdjustPriceConfig(
                    priceMinFactor = needAdjustPriceMinMultiplyFactor,
                    priceMaxFactor = needAdjustPriceMaxMultiplyFactor,
                    step = needAdjustPriceStep,
                )
            }
        ).run {
            adjustPriceCategoryId = selectedCategory.id
            currentAdjustPriceViewModel = this
            // Mirrors minus/plus availability into priceButtons, but only once they are non-null.
            // It then refreshes the request button so its title tracks the adjusted price.
            adjustPriceStateObserverJob = stateFlow
                .onEach { state ->
                    mStateFlow.update {
                        it.copy(
                            priceButtons = it.priceButtons?.copy(
                                minusEnabled = state.minusEnabled,
                                plusEnabled = state.plusEnabled,
                            )
                        )
                    }
                    updateRequestButton()
                }
                .launchIn(scope)
        }
    }

    private fun resetAdjustPriceViewModel() {
        // Cancelling stops a dropped adjuster from writing into this state.
        adjustPriceStateObserverJob?.cancel()
        adjustPriceCategoryId = null
        currentAdjustPriceViewModel = null
    }

    private fun onCategoryClick(newSelectedCategoryId: Long) {
        // Tapping the current selection changes no state; only the reselect event goes out.
        if (findSelectedCategory()?.id == newSelectedCategoryId) {
            // That means reselect category
            sendEvent(CategoriesUiEvent.OnCategoryReselected(newSelectedCategoryId))
        } else {
            selectCategory(newSelectedCategoryId)
        }
    }

    private fun onRequestClick() {
        sendEvent(CategoriesUiEvent.OnRequestMade)
    }

    private fun onPaymentMethodClick() {
        sendEvent(CategoriesUiEvent.OnOpenPaymentMethods)
    }

    /**
     * Returns the first entry flagged selected, or null.
     */
    private fun findSelectedCategory() = mStateFlow.value.categories.find { it.selected }

    private fun sendEvent(event: CategoriesUiEvent) {
        // Launching keeps callers non-suspending even when the channel buffer is full.
        scope.launch {
            log.i("Send $event event.")
            eventChannel.send(event)
        }
    }
}
