/*
 * Shows the add-comment screen as a full-size white overlay that stays hidden until needed. show
 * makes the view visible and attaches a Compose view that renders the screen inside the app theme.
 * hide reverses this by detaching the Compose content, dropping every child and hiding the view
 * again.
 */
package com.quasavio.ee.feature.trip.comment

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.trip.ui.comment.AddCommentScreen

/**
 * This class facilitates showing [AddCommentScreen] as an overlay view.
 */
class AddCommentOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    init {
        visibility = GONE
        setBackgroundColor(Color.WHITE)
    }

    /**
     * True only while the view is visible and has at least one child, so it reads false after hide
     * and before the first show.
     */
    val isDisplayed get() = visibility != GONE && childCount > 0

    fun show(
        initialComment: String?,
        placeholder: UiText?,
        onNavigateUp: () -> Unit,
        onAddComment: (String) -> Unit,
    ) {
        visibility = VISIBLE
        addComposeView {
            ForusTheme {
                // A null initial comment is passed to the screen as an empty string, and both
                // callbacks are forwarded unchanged.
                AddCommentScreen(
                    initialComment = initialComment ?: "",
                    placeholder = placeholder,
                    onCloseClick = onNavigateUp,
                    onAddCommentClick = onAddComment,
                )
            }
        }
    }

    fun hide() {
        removeComposeViews()
        removeAllViews()
        visibility = GONE
    }
}
