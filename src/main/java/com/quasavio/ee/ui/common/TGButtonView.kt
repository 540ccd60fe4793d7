/*
 * Puts a themed Compose button inside a FrameLayout for view-based layouts. Title and
 * backgroundColor are snapshot state, so changing either redraws the button. A null colour falls
 * back to the default button colours. createCompositions builds the content, and detaching from
 * the window removes it. If the view is attached again later, it shows nothing until
 * createCompositions runs once more.
 */
package com.quasavio.ee.ui.common

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.button.ForusButtonDefaults
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews

class TGButtonView(context: Context) : FrameLayout(context) {
    var title: String by mutableStateOf("")
    var backgroundColor: Color? by mutableStateOf(null)

    var onClick: () -> Unit = { }

    override fun onDetachedFromWindow() {
        disposeCompositions()
        super.onDetachedFromWindow()
    }

    fun createCompositions() {
        addComposeView {
            ForusTheme {
                val buttonColors =
                    backgroundColor?.let { ForusButtonDefaults.buttonColors(backgroundColor = it) }
                        ?: ForusButtonDefaults.buttonColors()
                ForusButton(
                    onClick = onClick,
                    modifier = Modifier.padding(16.dp),
                    colors = buttonColors,
                    text = title
                )
            }
        }
    }

    fun disposeCompositions() {
        removeComposeViews()
        removeAllViews()
    }

    /**
     * The listener is sent to the Compose button, not to the FrameLayout, and it receives this
     * view as its argument. A null listener makes a click do nothing.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        onClick = { l?.onClick(this) }
    }
}
