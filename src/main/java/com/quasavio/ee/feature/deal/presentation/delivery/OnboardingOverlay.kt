/*
 * A full-screen white FrameLayout overlay, hidden when created, that hosts a Compose onboarding
 * flow. show() drops any earlier content and view model, gets a new DeliveryOnboardingViewModel
 * from Koin, and renders the welcome and legal agreement screens from that model's stateFlow. The
 * caller's callbacks handle navigation up, and onOnboardingDone reports completion. hide() removes
 * the content, hides the overlay and clears the held view model, as show() also does before it
 * rebuilds.
 */
package com.quasavio.ee.feature.deal.presentation.delivery

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.quasavio.ee.AppComponent
import com.quasavio.ee.R
import com.quasavio.ee.core_ui.legal.LegalScreen
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.delivery.presentation.onboarding.OnboardingScreen
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.delivery.presentation.onboarding.DeliveryOnboardingViewModel

class OnboardingOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Holds the model used by the current show() call; it is null while the overlay is hidden.
     */
    private var viewModel: DeliveryOnboardingViewModel? = null

    init {
        setBackgroundColor(Color.WHITE)
        isVisible = false
    }

    /**
     * A visible overlay with no child views counts as not displayed, so this returns true only
     * after show() has added content.
     */
    fun isDisplayed(): Boolean = !isGone && childCount > 0

    fun show(onNavigateUp: () -> Unit, onOnboardingDone: () -> Unit) {
        // The old views and the old model are released first, so calling show() twice leaves only
        // one model alive.
        removeAllViews()
        viewModel?.clear()
        viewModel = null
        isVisible = true
        val model = AppComponent.koin.get<DeliveryOnboardingViewModel>()
        viewModel = model
        addComposeView {
            ForusTheme {
                val state by model.stateFlow.collectAsState()
                // The welcome and agreement checks are independent, so both screens can be
                // composed in the same pass.
                if (state.displayWelcome) {
                    OnboardingScreen(onNavigateUp, state.onWelcomeContinueClick)
                }
                // The agreement screen appears only when there is content, and a null title
                // becomes an empty string.
                state.agreementContent?.let { agreementContent ->
                    LegalScreen(
                        state.loading,
                        state.agreementTitle ?: "",
                        agreementContent,
                        stringResource(R.string.common_accept),
                        onNavigateUp,
                        state.onAcceptAgreementClick
                    )
                }
                // Notify the host once the state reports the onboarding as finished
                LaunchedEffect(state) {
                    // The effect restarts for each new state value, so the callback can fire again
                    // if a later state also reports done.
                    if (state.isOnboardingDone) {
                        onOnboardingDone()
                    }
                }
            }
        }
    }

    /**
     * If no model is held, the clear call is skipped.
     */
    fun hide() {
        removeComposeViews()
        removeAllViews()
        isVisible = false
        viewModel?.clear()
        viewModel = null
    }
}
