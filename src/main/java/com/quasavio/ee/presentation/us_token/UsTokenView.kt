/*
 * A FrameLayout that stacks a full-size main container, a hidden Compose host and a progress bar
 * placed horizontally centered near the top, which starts invisible. Callers reach the three
 * children through the public properties and switch which one shows by changing its visibility.
 */
package com.quasavio.ee.presentation.us_token

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.isVisible
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.dp

class UsTokenView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val mainView = FrameLayout(context)
    val composeView = ComposeView(context)
    val progressBar = ProgressBar(context)

    init {
        setupViews()
        setupConstraints()
    }

    private fun setupViews() {
        // The Compose host starts hidden, so the main container shows until a caller makes the
        // Compose host visible.
        composeView.isVisible = false

        // The order of addView sets drawing order: the progress bar is added last, so it draws
        // over both other children.
        addView(mainView)
        addView(composeView)
        addView(progressBar)
    }

    private fun setupConstraints() {
        mainView.layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        progressBar.apply {
            layoutParams = FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = 8f.dp
            }
            indeterminateTintList = ColorStateList.valueOf(Colors.BRAND_PURPLE)
            visibility = View.INVISIBLE
        }
    }
}
