/*
 * Holds a preview lambda that draws TipsButtons inside a Surface, using a hand-built TipsUiState
 * with five buttons and an empty onCustomAmountClick handler. It shares no state, and nothing runs
 * until a Compose host invokes the lambda.
 */
package com.quasavio.ee.trip.ui.tips

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.trip.presentation.tips.TipsButtonUiState
import com.quasavio.ee.shared.trip.presentation.tips.TipsUiState

/**
 * Preview content built from fixed sample data. Surface gives it a Material background and content
 * colour. Every callback is a no-op, so taps in the preview change nothing.
 */
val tipsButtonsPreview: @Composable () -> Unit = {
    Surface {
        // TipsUiState is filled positionally: two resource-keyed texts, three flags, the button
        // list, the number 3 and three empty lambdas. Four buttons pair a raw euro label with the
        // same amount as a float, for example "4 €" with 4f. The fifth, labelled "Other", is the
        // only one whose flag is true, and it carries 0f.
        TipsButtons(
            state = TipsUiState(
                uiTextResource("tips_buttons_title"),
                uiTextResource("tips_buttons_description"),
                false,
                true,
                true,
                listOf(
                    TipsButtonUiState(
                        1,
                        uiTextRaw("0 €"),
                        false,
                        0f
                    ),
                    TipsButtonUiState(
                        2,
                        uiTextRaw("1 €"),
                        false,
                        1f
                    ),
                    TipsButtonUiState(
                        3,
                        uiTextRaw("2 €"),
                        false,
                        2f
                    ),
                    TipsButtonUiState(
                        4,
                        uiTextRaw("4 €"),
                        false,
                        4f
                    ),
                    TipsButtonUiState(
                        5,
                        uiTextRaw("Other"),
                        true,
                        0f
                    )
                ),
                3,
                {},
                {},
                {}
            ),
            onCustomAmountClick = {}
        )
    }
}
