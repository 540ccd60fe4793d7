/*
 * Shows a custom tip amount screen on demand inside a layout that starts hidden. show makes the
 * layout visible, gets a view model from the Koin root scope using the amount and currency code,
 * and keeps it. It then adds a Compose view that renders the model's state and passes confirmed
 * amounts to the caller. hide reverses this: it removes the views, hides the layout, and clears
 * and drops the view model.
 */
package com.quasavio.ee.feature.trip.tips

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.trip.presentation.tips.custom_amount.OnAmountConfirmed
import com.quasavio.ee.shared.trip.presentation.tips.custom_amount.TipsAddCustomAmountViewModel
import com.quasavio.ee.trip.ui.tips.custom_amount.AddCustomAmountScreen
import org.koin.core.parameter.parametersOf

class AddCustomAmountOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null):
    FrameLayout(context, attrs) {

    /**
     * Set by show and cleared by hide, so it is null while the overlay is hidden.
     */
    private var viewModel: TipsAddCustomAmountViewModel? = null

    init {
        // Hide it by default.
        visibility = View.GONE
    }

    // for compose views, require at least one child
    fun isDisplayed() = visibility != GONE && childCount > 0

    fun show(
        amount: Float?,
        currencyCode: String?,
        onNavigateUp: () -> Unit,
        onAmountConfirmed: (Float) -> Unit,
    ) {
        visibility = VISIBLE

        val koin = AppComponent.koin
        // Each call resolves the model with the amount and currency code passed in, and either may
        // be null.
        val viewModel = koin.scopeRegistry.rootScope.get<TipsAddCustomAmountViewModel> {
            parametersOf(amount, currencyCode)
        }.also {
            this.viewModel = it
        }

        addComposeView {
            ForusTheme {
                AddCustomAmountScreen(
                    viewModel.stateFlow.collectAsState().value,
                    viewModel.amountState,
                    onNavigateUp,
                )

                // Keyed on Unit, so collection starts once when the content enters composition and
                // is cancelled when it leaves.
                LaunchedEffect(Unit) {
                    viewModel.eventFlow.collect {
                        when(it) {
                            is OnAmountConfirmed -> onAmountConfirmed(it.amount)
                        }
                    }
                }
            }

        }
    }

    fun hide() {
        removeComposeViews()
        // Leaves no children, so isDisplayed reports false after hide.
        removeAllViews()
        visibility = GONE

        viewModel?.clear()
        viewModel = null
    }
}
