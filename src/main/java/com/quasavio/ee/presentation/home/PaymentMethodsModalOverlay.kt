/*
 * Shows a payment-methods bottom sheet built with Compose inside a View-based FrameLayout, which
 * stays GONE until show is called. show makes the layout visible and attaches a Compose view that
 * reads the view model's state and events. Item clicks, the add-card action and card-details
 * events each call the matching callback, animate the sheet closed, then call hide. hide removes
 * the Compose content and sets the layout back to GONE.
 */
package com.quasavio.ee.presentation.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.payment.presentation.PaymentMethodsModalBottomSheet
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiEvent
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsViewModel
import kotlinx.coroutines.launch

/**
 * XML-embeddable Compose overlay that shows PaymentMethodsModalBottomSheet.
 * Usage: show(viewModel, onNavigateToCreditCardDetails, onNavigateToAddCreditCard)
 */
class PaymentMethodsModalOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init { visibility = View.GONE }

    /**
     * Returns true only when the layout is visible and has at least one child, so a visible but
     * empty layout reports false.
     */
    fun isDisplayed(): Boolean = visibility != View.GONE && childCount > 0

    fun show(
        viewModel: PaymentMethodsViewModel,
        onNavigateToCreditCardDetails: (Long) -> Unit,
        onNavigateToAddCreditCard: () -> Unit
    ) {
        visibility = View.VISIBLE
        addComposeView {
            ForusTheme {
                val state by viewModel.stateFlow.collectAsState()
                val scope = rememberCoroutineScope()
                val sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // Remembered per overlay, so the dismiss lambda keeps the same identity across
                // recompositions; it closes without waiting for the sheet animation.
                val onDismiss = remember(this@PaymentMethodsModalOverlay) { { hide() } }

                PaymentMethodsModalBottomSheet(
                    sheetState = sheetState,
                    items = state.items,
                    addCreditCardAllowed = state.isAddCreditCardAllowed,
                    credits = state.credits,
                    onClick = { item ->
                        scope.launch {
                            state.onItemClick(item)
                            // sheetState.hide suspends until the closing animation ends, so the
                            // views are removed only after the sheet has slid away.
                            sheetState.hide(); hide()
                        }
                    },
                    onAddCreditCardClick = {
                        scope.launch {
                            onNavigateToAddCreditCard()
                            sheetState.hide(); hide()
                        }
                    },
                    onDismissRequest = onDismiss
                )

                // Keyed on Unit, so collection starts once and ends when hide removes the Compose
                // view; events of any other type are ignored.
                LaunchedEffect(Unit) {
                    viewModel.eventFlow.collect { e ->
                        when (e) {
                            is PaymentMethodsUiEvent.OnNavigateToCreditCardDetails -> {
                                onNavigateToCreditCardDetails(e.cardId)
                                sheetState.hide(); hide()
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    fun hide() {
        removeComposeViews()
        removeAllViews()
        visibility = View.GONE
    }
}
