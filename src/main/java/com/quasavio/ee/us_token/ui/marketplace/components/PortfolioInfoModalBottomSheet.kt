package com.quasavio.ee.us_token.ui.marketplace.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.bottomsheet.ForusModalBottomSheet
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary

import kotlinx.coroutines.launch

/**
 * A modal bottom sheet that displays portfolio information.
 *
 * This component displays a bottom sheet with a title, description, and close buttons.
 *
 * The bottom sheet includes:
 * - Title text with a close icon button
 * - Detailed description text
 * - Close button that hides the sheet and then dismisses it
 * - Dismiss gesture support (swipe down or tap outside)
 *
 * @param title The title text to display at the top of the bottom sheet
 * @param description The detailed description text
 * @param sheetState The state controller for the modal bottom sheet
 * @param onDismissRequest Callback invoked when the user dismisses the bottom sheet
 */
@Composable
fun PortfolioInfoModalBottomSheet(
    title: String,
    description: String,
    sheetState: SheetState =
        rememberModalBottomSheetState(),
    onDismissRequest: () -> Unit,
) {
    // This scope is tied to this composition, so a pending hide is cancelled if the sheet leaves
    // composition.
    val scope = rememberCoroutineScope()

    // Swipe-down and tap-outside reach onDismissRequest directly through this sheet, without the
    // hide call used by the close controls.
    ForusModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
    ) {
        // The icon and the full-width button share one handler, so both close paths hide first and
        // then dismiss.
        PortfolioInfoContent(
            title = title,
            description = description,
            onCloseClick = {
                scope.launch {
                    // hide() suspends until the slide-out animation finishes, so the caller is
                    // told only after the sheet has left the screen. If this coroutine is
                    // cancelled first, onDismissRequest is not called.
                    sheetState.hide()
                    onDismissRequest()
                }
            },
        )
    }
}

/**
 * Content composable for the portfolio information bottom sheet.
 *
 * This composable provides the main content layout for the bottom sheet,
 * arranging the title, description, and close button in a vertical column with
 * appropriate spacing and padding.
 *
 * The layout includes:
 * - Title text with primary color and a close icon button
 * - Description text with label styling
 * - Close button spanning full width
 *
 * @param title The title text to display
 * @param description The description text
 * @param onCloseClick Callback invoked when a close button is clicked
 */
@Composable
private fun PortfolioInfoContent(
    title: String,
    description: String,
    onCloseClick: () -> Unit,
) {
    Column(
        modifier =
            Modifier
                .padding(
                    start = 16.dp,
                    top = 28.dp,
                    end = 16.dp,
                    bottom = 62.dp,
                ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The 19dp start and 15dp end match the description's padding, so title and description
        // line up inside the column's 16dp.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 19.dp,
                        top = 0.dp,
                        end = 15.dp,
                        bottom = 0.dp,
                    ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = primary,
            )

            IconButton(
                onClick = onCloseClick,
                modifier =
                    Modifier
                        .size(32.dp),
            ) {
                // The icon has no label of its own; the button below offers the same action with
                // visible text.
                Icon(
                    imageVector = Icons.Default.Clear,
                    contentDescription = null,
                )
            }
        }

        // The 35dp bottom padding plus the column's 8dp spacing puts 43dp between the description
        // and the button.
        Text(
            text = description,
            modifier =
                Modifier
                    .padding(
                        start = 19.dp,
                        top = 0.dp,
                        end = 15.dp,
                        bottom = 35.dp,
                    ),
            style = MaterialTheme.typography.labelLarge,
            color = primary,
        )

        ForusButton(
            onClick = onCloseClick,
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.form_button_close),
        )
    }
}

/**
 * Preview composable for the PortfolioInfoModalBottomSheet content.
 *
 * Demonstrates how the bottom sheet content appears with sample data including:
 * - A sample title
 * - A descriptive sample text
 * - Close button
 */
@Preview(showBackground = true)
@Composable
private fun ContentPreview() {
    ForusTheme {
        // Only the content is previewed, so no SheetState is needed and the close handler does
        // nothing.
        PortfolioInfoContent(
            title = "Portfolio Info",
            description =
                "When you value your Portfolio each month, " +
                    "you can withdraw profits, assign or mint compliance tokens. " +
                    "Your Portfolio automatically returns profits to you " +
                    "weekly if you are not withdrawing.",
            onCloseClick = {
            },
        )
    }
}
