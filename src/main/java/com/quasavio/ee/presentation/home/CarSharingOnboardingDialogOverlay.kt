/*
 * Hosts a single Compose onboarding alert dialog inside a classic View hierarchy and shows it
 * whenever state holds a non-null value. Call createCompositions first to attach the ComposeView,
 * and then assign state to show, change or hide the dialog. Call disposeCompositions to release
 * and detach every composition.
 */
package com.quasavio.ee.presentation.home

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.children
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.home.presentation.ServiceOnBoardingAlertState

class CarSharingOnboardingDialogOverlay(context: Context) : FrameLayout(context) {

    /**
     * Assigning null hides the dialog, and the button callbacks always come from the current state
     * value.
     */
    val state: MutableState<ServiceOnBoardingAlertState?> = mutableStateOf(null)

    @Composable
    private fun ComposeContent() {
        ForusTheme {
            // remember returns this same MutableState object, and reading it through the delegate
            // makes the content recompose whenever state is reassigned.
            val currentState by remember { state }

            currentState?.let { CarSharingOnboardingDialog(it) }

        }
    }

    @Composable
    private fun CarSharingOnboardingDialog(state: ServiceOnBoardingAlertState) {
        ForusAlertDialog(
            imageResId = state.image.getDrawableResId(),
            title = state.title.getStringOrEmpty(),
            message = state.message.getStringOrEmpty(),
            primaryButtonText = state.positiveButtonText.getStringOrEmpty(),
            secondaryButtonText = state.negativeButtonText.getStringOrEmpty(),
            onPrimaryClick = state.onContinueClicked,
            onSecondaryClick = state.onCloseClicked
        )
    }

    /**
     * Each call adds another ComposeView child, and disposeCompositions removes all of them.
     */
    fun createCompositions() {
        ComposeView(context).apply {
            this@CarSharingOnboardingDialogOverlay.addView(this)
            setContent {
                ComposeContent()
            }
        }
    }

    fun disposeCompositions() {
        if (childCount > 0) {
            // Copy first: removing children while iterating the live sequence would skip views
            children.filterIsInstance<ComposeView>().toList().forEach {
                // The composition is disposed before its view is detached, so its resources are
                // released while it is still in place.
                it.disposeComposition()
                removeView(it)
            }
        }
    }

}
