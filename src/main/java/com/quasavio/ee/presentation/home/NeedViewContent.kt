/*
 * Holds a NeedViewModel and, when invoked from composition, draws NeedView for it inside
 * ForusTheme. The theme is applied around the view.
 */
package com.quasavio.ee.presentation.home

import androidx.compose.runtime.Composable

import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.deal.presentation.need.NeedView
import com.quasavio.ee.shared.deal.presentation.NeedViewModel

internal class NeedViewContent(
    private val viewModel: NeedViewModel,
) {

    @Composable
    operator fun invoke() {
        ForusTheme {
            NeedView(viewModel)
        }
    }
}
