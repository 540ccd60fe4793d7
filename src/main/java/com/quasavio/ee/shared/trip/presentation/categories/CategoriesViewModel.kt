/*
 * Sets the contract for the categories screen's view model: it exposes UI state as a state flow
 * and screen events as a separate flow, and takes outside updates for loading, the payment method
 * and the category list.
 */
package com.quasavio.ee.shared.trip.presentation.categories

import com.quasavio.ee.shared.categories.domain.model.Category
import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel

abstract class CategoriesViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<CategoriesUiState>
    abstract val eventFlow: CommonFlow<CategoriesUiEvent>
    /**
     * This property is nullable, so a categories screen may have no price adjustment at all.
     */
    abstract val adjustPriceViewModel: AdjustPriceViewModel?
    abstract fun forceSelectCategory(id: Long)
    abstract fun updateLoading(loading: Boolean)
    abstract fun updatePaymentMethod(pm: PaymentMethodUiModel)
    abstract fun updateCategories(categories: List<Category>)
}
