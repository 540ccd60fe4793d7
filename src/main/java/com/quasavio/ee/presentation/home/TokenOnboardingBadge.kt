/*
 * Shows the token onboarding badge inside a classic Android view by hosting a Compose tree in a
 * FrameLayout. Callers assign the observable `state`, call createCompositions to attach a
 * ComposeView, and later call disposeCompositions to release and detach it. Nothing is drawn while
 * the state is null.
 */
package com.quasavio.ee.presentation.home

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.children
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingBadgeUiState

class TokenOnboardingBadge(context: Context) : FrameLayout(context) {
    /**
     * Compose snapshot state. Assigning a new value recomposes the hosted content, and null hides
     * the badge.
     */
    val state = mutableStateOf<TokenOnboardingBadgeUiState?>(null)

    /**
     * Each call adds one more ComposeView child, so calling it again before disposeCompositions
     * stacks views.
     */
    fun createCompositions() {
        ComposeView(context)
            .also(::addView)
            .apply {
                setContent {
                    ComposeContent()
                }
            }
    }

    fun disposeCompositions() {
        if (childCount > 0) {
            // toList snapshots the children first, so removing views does not alter the sequence
            // being iterated.
            children.filterIsInstance<ComposeView>().toList().forEach { composeView ->
                composeView.disposeComposition()
                removeView(composeView)
            }
        }
    }

    @Composable
    private fun ComposeContent() {
        ForusTheme {
            // Reading .value inside composition subscribes this content to later assignments of
            // `state`.
            val stateValue = remember { state }.value
            if (stateValue != null) {
                OnboardingBadge(state = stateValue)
            }
        }
    }
}
