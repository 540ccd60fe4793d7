/*
 * Shows a screen where the user picks one ride reason from a list, may add a free-text comment,
 * and submits. RideReasonRoute connects a RideReasonViewModel to the stateless RideReasonScreen.
 * It collects the view model's state for rendering, and it listens to the event flow to turn
 * confirmation or not-required events into navigation callbacks. Reason clicks and the submit
 * click go back to the view model through lambdas carried inside the state, not through screen
 * parameters. The private TopBar, BottomBar, ReasonsList and ReasonCell composables lay out pieces
 * of that state.
 */
package com.quasavio.ee.trip.ui.ride_reason

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.core_ui.extensions.bodyLarge
import com.quasavio.ee.core_ui.extensions.bodyMedium
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary600
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.trip.presentation.ride_reason.OnReasonConfirmed
import com.quasavio.ee.shared.trip.presentation.ride_reason.OnReasonNotRequired
import com.quasavio.ee.shared.trip.presentation.ride_reason.RideReasonUiEvent
import com.quasavio.ee.shared.trip.presentation.ride_reason.RideReasonUiModel
import com.quasavio.ee.shared.trip.presentation.ride_reason.RideReasonUiState
import com.quasavio.ee.shared.trip.presentation.ride_reason.RideReasonViewModel

@Composable
fun RideReasonRoute(
    viewModel: RideReasonViewModel,
    onNavigateUp: () -> Unit,
    onReasonConfirmed: (reasonId: Long, comment: String?) -> Unit,
    onReasonNotRequired: () -> Unit,
) {
    // The no-argument collectAsState is only defined on StateFlow, so the first frame uses the
    // flow's current value, and every later emission recomposes the screen with the new items,
    // selection and submit flag.
    val state by viewModel.stateFlow.collectAsState()
    // The comment state is read again only when the view model changes
    val commentState = remember(viewModel) {
        viewModel.comment
    }

    // Keyed on the view model, so event collection starts once per view model and is cancelled and
    // restarted only if a different instance is passed in, not on every recomposition.
    LaunchedEffect(viewModel) {
        // Each event becomes exactly one navigation callback, and the reason id and optional
        // comment are passed on unchanged to the caller.
        viewModel.eventFlow.collect { event: RideReasonUiEvent ->
            when (event) {
                is OnReasonConfirmed -> onReasonConfirmed(event.reasonId, event.comment)
                is OnReasonNotRequired -> onReasonNotRequired()
            }
        }
    }

    RideReasonScreen(
        state = state,
        commentState = commentState,
        onNavigateUp = onNavigateUp,
    )
}

@Composable
fun RideReasonScreen(
    state: RideReasonUiState,
    commentState: TextFieldUiState,
    onNavigateUp: () -> Unit,
) {
    // Focus is cleared before navigating up, before submitting and on the keyboard's Done action,
    // so the soft keyboard is dismissed whenever the user leaves the comment field through these
    // paths.
    val focusManager = LocalFocusManager.current
    // imePadding is applied before fillMaxSize, so the scaffold shrinks when the keyboard opens
    // and the bottom bar with the submit button stays above it.
    Scaffold(
        modifier = Modifier
            .imePadding()
            .fillMaxSize(),
        topBar = {
            TopBar(
                onNavigationIconClick = {
                    focusManager.clearFocus()
                    onNavigateUp()
                }
            )
        },
        bottomBar = {
            BottomBar(
                submitEnabled = state.submitEnabled,
                onSubmit = {
                    focusManager.clearFocus()
                    state.onSubmitClick()
                }
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Selection is driven entirely by state: a tap only reports the clicked model through
            // onReasonClick, and the radio icon changes only after the view model emits a new
            // checkedItemId.
            ReasonsList(state.items, state.checkedItemId, state.onReasonClick)
            Text(
                modifier = Modifier.padding(horizontal = 16.dp),
                text = stringResource(id = R.string.ride_reason_comment_label),
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.titleMedium
            )
            // The comment field grows from 3 up to 9 visible lines; its Done key only hides the
            // keyboard, so the comment is sent only when the submit button is pressed.
            ForusTextField(
                state = commentState,
                modifier = Modifier.padding(horizontal = 16.dp),
                minLines = 3,
                maxLines = 9,
                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() })
            )
        }
    }
}

@Composable
private fun TopBar(onNavigationIconClick: () -> Unit) {

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ForusTopAppBar(
            navigationIcon = R.drawable.ic_close_24,
            onNavigationIconClick = onNavigationIconClick
        )
        // The height works out to 9.dp between the app bar and the title.
        Spacer(modifier = Modifier.height(16.dp - 7.dp))
        Text(
            modifier = Modifier.padding(horizontal = 16.dp),
            text = stringResource(R.string.ride_reason_title),
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.titleLarge
        )
        Text(
            modifier = Modifier.padding(horizontal = 16.dp),
            text = stringResource(R.string.ride_reason_description),
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(24.dp))
    }
}

@Composable
private fun BottomBar(
    submitEnabled: Boolean,
    onSubmit: () -> Unit,
) {

    // The button's enabled flag comes straight from state.submitEnabled, so whether submitting is
    // allowed is decided by the view model, not by this layout.
    ForusButton(
        onClick = onSubmit,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 32.dp),
        text = stringResource(id = R.string.ride_reason_button),
        enabled = submitEnabled
    )
}

@Composable
private fun ReasonsList(
    items: List<RideReasonUiModel>,
    checkedItemId: Long?,
    onClick: (RideReasonUiModel) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // One cell is emitted per item, in list order, inside a plain Column; the outer screen
        // Column supplies the scrolling.
        for (item in items) {
            ReasonCell(
                reason = item,
                checked = checkedItemId != null && item.id == checkedItemId,
                onClick = onClick
            )
        }
    }
}

@Composable
private fun ReasonCell(
    reason: RideReasonUiModel,
    checked: Boolean,
    onClick: (RideReasonUiModel) -> Unit
) {
    // clickable comes before padding, so the whole padded row, including its 16.dp margins,
    // responds to taps.
    Row(
        modifier = Modifier
            .clickable { onClick(reason) }
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the title all width left after the 24.dp icon and the 16.dp spacing,
        // which pushes the icon to the row's end.
        Text(
            modifier = Modifier.weight(1f),
            text = reason.title,
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.bodyLarge
        )
        // contentDescription is null, so the checked state is shown only by swapping between the
        // two drawables below.
        Icon(
            modifier = Modifier.size(24.dp),
            painter = if (checked) {
                painterResource(id = R.drawable.ic_radio_button_checked_filled_24)
            } else {
                painterResource(id = R.drawable.ic_radio_button_unchecked_filled_24)
            },
            tint = primary600,
            contentDescription = null,
        )
    }
}

@Preview
@Composable
private fun RideReasonScreenPreview() {
    ForusTheme {

    }
}
