/*
 * Shows an informational modal bottom sheet driven by InfoBottomSheetUiState. The state's title,
 * description and optional action title are resolved to strings with getStringOrEmpty and handed
 * to Content, which lays them out. InfoModalBottomSheet hosts Content in ForusModalBottomSheet
 * with no drag handle and owns the close path: tapping close first hides the sheet, then calls the
 * state's onDismissRequest. Content holds no state and only forwards clicks to its callbacks.
 */
package com.quasavio.ee.core_ui.bottomsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.core.presentation.bottomsheet.InfoBottomSheetUiState

import kotlinx.coroutines.launch

/**
 * The default sheet state sets skipPartiallyExpanded to false, so the half-expanded stop stays
 * available.
 */
@Composable
fun InfoModalBottomSheet(
    state: InfoBottomSheetUiState,
    sheetState: SheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
    ),
) {

    // A scope is needed because SheetState.hide is a suspend function, and remembering it ties
    // pending hides to this composition.
    val localCoroutineScope = rememberCoroutineScope()

    ForusModalBottomSheet(
        onDismissRequest = state.onDismissRequest,
        sheetState = sheetState,
        dragHandle = null,
    ) {
        // A null actionTitle stays null here, which makes Content leave out the action button; a
        // non-null one is resolved like the title.
        Content(
            title = getStringOrEmpty(state.title),
            description = getStringOrEmpty(state.description),
            actionTitle = state.actionTitle?.let { getStringOrEmpty(it) },
            onActionClick = state.onActionClick,
            onCloseClick = {
                // Hide the sheet with its animation before reporting the dismissal
                localCoroutineScope.launch {
                    sheetState.hide()
                    // This runs only after hide returns; if the coroutine is cancelled
                    // mid-animation, hide throws CancellationException and the callback is
                    // skipped.
                    state.onDismissRequest()
                }
            },
        )
    }
}

@Composable
fun Content(
    title: String,
    description: String,
    actionTitle: String?,
    onActionClick: () -> Unit,
    onCloseClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 28.dp, end = 16.dp, bottom = 62.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The title row and the description both add 19dp start and 15dp end on top of the
        // column's 16dp, so their text lines up, while the action button spans the wider column
        // width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 19.dp, top = 0.dp, end = 15.dp, bottom = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                title,
                color = primary,
                style = MaterialTheme.typography.titleMedium,
            )

            // Size is fixed at 32dp so the close button does not make the title row taller than
            // needed.
            IconButton(
                onClick = onCloseClick,
                modifier = Modifier.size(32.dp),
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Close",
                    tint = primary,
                )
            }
        }
        Text(
            text = description,
            modifier = Modifier
                .padding(
                    start = 19.dp,
                    top = 0.dp,
                    end = 15.dp,
                    bottom = 35.dp
                ),
            color = primary,
            style = MaterialTheme.typography.labelLarge
        )
        // The button appears whenever actionTitle is non-null, so an empty string still shows a
        // button with no label.
        actionTitle?.let {
            ForusButton(
                onClick = onActionClick,
                modifier = Modifier.fillMaxWidth(),
                text = it
            )
        }
    }
}

@PreviewLightDark
@Composable
private fun ContentPreview() {
    ForusTheme {

    }
}
