/*
 * Shows a Compose top app bar inside a FrameLayout for view-based screens, with addComposeView
 * supplying the Compose content. Title and action-icon properties are snapshot state, so changing
 * them after createCompositions redraws the bar. Nothing shows until createCompositions runs, and
 * disposeCompositions removes the content again.
 */
package com.quasavio.ee.ui.common

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews

internal class AppBarView(context: Context) : FrameLayout(context) {

    var title: String by mutableStateOf("")
    var actionIcon: Int? by mutableStateOf(null)
    var actionIconContentDescription: String? by mutableStateOf(null)
    var actionIconEnabled: Boolean by mutableStateOf(true)

    /**
     * These lambdas are not snapshot state, so a new value is used only once the bar recomposes
     * for some other reason. Set them before createCompositions.
     */
    var onNavigationIconClick: () -> Unit = { }
    var onActionIconClick: () -> Unit = { }

    fun createCompositions() {
        addComposeView {
            ForusTheme {
                ForusTopAppBar(
                    backgroundColor = Color.White,
                    title = title,
                    actionIcon = actionIcon,
                    actionIconContentDescription = actionIconContentDescription,
                    actionIconEnabled = actionIconEnabled,
                    onActionIconClick = onActionIconClick,
                    onNavigationIconClick = onNavigationIconClick
                )
            }
        }
    }

    /**
     * This view has no onDetachedFromWindow override, unlike TGButtonView, so its owner must call
     * this itself.
     */
    fun disposeCompositions() {
        removeComposeViews()
        removeAllViews()
    }
}
