/*
 * Defines the shared contract that a home view model implements. State reaches the screen through
 * stateFlow, one-off navigation and update-check events through eventFlow, and category events
 * through categoriesEventFlow. The screen calls back in with coordinates, categories, loading
 * status, category selection and payment changes.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.categories.domain.model.Category
import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesUiEvent

abstract class HomeViewModel : BaseViewModel() {

    abstract val stateFlow: CommonStateFlow<HomeUiState>

    abstract val eventFlow: CommonFlow<HomeUiEvent>

    abstract val categoriesEventFlow: CommonFlow<CategoriesUiEvent>

    /**
     * This is nullable, so callers must handle the case where no price-adjustment view model is
     * present.
     */
    abstract val adjustPriceViewModel: AdjustPriceViewModel?

    abstract fun logDeliveryServiceOpenedAnalyticsEvent(isAgreementAccepted: Boolean)

    abstract fun syncServiceClusters(lat: Double, lng: Double)

    abstract fun updateCategories(categories: List<Category>)

    abstract fun updateCategoriesLoading(loading: Boolean)

    /**
     * The category is chosen by its Long id, not by passing a Category object.
     */
    abstract fun selectCategory(id: Long)

    abstract fun updatePaymentMethod(pm: PaymentMethodUiModel)

}
