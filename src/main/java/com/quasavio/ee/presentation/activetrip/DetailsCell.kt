/*
 * Scrollable cell that overlays a short and a full trip-info Compose view in one FrameLayout and
 * cross-fades them through applyAlpha. The displayed data lives in Compose mutable state, so
 * assigning the state properties recomposes the content once createCompositions has attached it.
 * disposeCompositions empties both containers, after which createCompositions can attach them
 * again.
 */
package com.quasavio.ee.presentation.activetrip

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.widget.NestedScrollView
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripFullInfoUiState
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripShortInfoUiState
import com.quasavio.ee.trip.ui.active_trip.ActiveTripFullInfoView
import com.quasavio.ee.trip.ui.active_trip.ActiveTripShortInfoView

class DetailsCell(context: Context) : NestedScrollView(context) {

    val shortInfoContainer = FrameLayout(context)
    val fullInfoContainer = FrameLayout(context)

    /**
     * Delegated to Compose state, so each assignment recomposes whatever content read it.
     */
    var shortInfoState by mutableStateOf(ActiveTripShortInfoUiState())
    /**
     * Not Compose state, so replacing it does not itself recompose; the short view picks up the
     * new value only on its next composition.
     */
    var onShortInfoClickListener: () -> Unit = {}

    var fullInfoState by mutableStateOf(ActiveTripFullInfoUiState())
    var languagesState by mutableStateOf(emptyList<Int>())

    init {
        addView(
            FrameLayout(context).also { cellContainer ->
                cellContainer.addView(fullInfoContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                // Added second, so the short info sits on top of the full info at the same
                // top-left origin.
                cellContainer.addView(shortInfoContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        )
    }

    /**
     * offset 0 shows only short info and 1 only full info; at 0.25 short gets alpha 0.75 and full
     * gets 0.25.
     */
    fun applyAlpha(offset: Float) {
        shortInfoContainer.alpha = 1 - offset
        fullInfoContainer.alpha = offset
    }

    /**
     * Content reads the state properties inside the composition, which is what makes later
     * assignments visible.
     */
    fun createCompositions() {
        shortInfoContainer.addComposeView {
            ForusTheme {
                ActiveTripShortInfoView(
                    shortInfoState,
                    onShortInfoClickListener,
                )
            }
        }

        fullInfoContainer.addComposeView {
            ForusTheme {
                ActiveTripFullInfoView(
                    fullInfoState,
                    languagesState,
                )
            }
        }
    }

    /**
     * Compose views are removed first, then any remaining children, leaving both containers empty.
     */
    fun disposeCompositions() {
        shortInfoContainer.removeComposeViews()
        shortInfoContainer.removeAllViews()

        fullInfoContainer.removeComposeViews()
        fullInfoContainer.removeAllViews()
    }

}
