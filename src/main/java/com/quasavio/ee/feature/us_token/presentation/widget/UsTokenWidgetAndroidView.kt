/*
 * Wraps the UsTokenWidget composable in a FrameLayout so it can be used in view-based layouts.
 * Widget state is held in a MutableStateFlow that bindUi and setShouldAnimateMinimize change
 * through copy, and the composition collects it. Updates made before the view is attached are kept
 * and shown once content is set. When the composable reports that its animation has ended, the
 * view sets animationEnded, drops its elevation to zero and calls onAnimationEndListener.
 */
package com.quasavio.ee.feature.us_token.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.setElevationCompat
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenState
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetUiState
import com.quasavio.ee.us_token.ui.widget.UsTokenWidget
import com.quasavio.ee.util.dpf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class UsTokenWidgetAndroidView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Invoked last in the onAnimationEnded callback, after animationEnded is set and the elevation
     * is reset.
     */
    var onAnimationEndListener: () -> Unit = {}
    var onClickListener: () -> Unit = {}
    private val composeView: ComposeView = ComposeView(context)

    /**
     * The onAnimationEnded lambda reads animationEnded, which is declared below, only when it is
     * invoked, so it never sees an uninitialised field.
     */
    private val mStateFlow: MutableStateFlow<UsTokenWidgetUiState> = MutableStateFlow(
        UsTokenWidgetUiState(
            onAnimationEnded = {
                animationEnded = true
                this.setElevationCompat(0f)
                onAnimationEndListener()
            },
        )
    )
    /**
     * True when no minimize animation is pending. It is set to !shouldAnimate and becomes true
     * again from onAnimationEnded.
     */
    var animationEnded = false
        private set

    init {
        addView(composeView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Content is set again on every attach. The flow outlives detachment, so the widget comes
        // back with the latest state.
        composeView.setContent {
            ForusTheme {
                val state by mStateFlow.cStateFlow()
                    .collectAsState()
                UsTokenWidget(
                    state = state,
                    onClicked = onClickListener
                )
            }
        }
    }

    /**
     * For example, true sets animationEnded to false, passes the flag on and raises elevation to
     * 2dp until the animation ends and resets it to 0. False marks the animation as ended and
     * leaves the elevation as it is.
     */
    fun setShouldAnimateMinimize(shouldAnimate: Boolean) {
        animationEnded = !shouldAnimate
        mStateFlow.update {
            it.copy(shouldAnimateMinimize = shouldAnimate)
        }
        if (shouldAnimate)
            this.setElevationCompat(2f.dpf)
    }

    /**
     * Passing null clears the token state held in the flow.
     */
    fun bindUi(uiState: UsTokenState?) {
        mStateFlow.update {
            it.copy(usTokenState = uiState)
        }
    }
}
