/*
 * Renders a two-step token transfer flow: a form for first name, last name, phone and token
 * amount, then a six-digit PIN confirmation page with a timed resend button. UsTokenTransferScreen
 * collects the view model's state flow and picks the visible page from state.step. Both pages send
 * user actions through callbacks held in the state object, such as onTransferClick, and bind their
 * inputs to TextFieldUiState objects taken from the view model. ButtonBox is shared by both pages
 * and swaps the action button for a loading indicator while state.loading is true. Error and
 * success alerts are drawn whenever their state is non-null.
 */
package com.quasavio.ee.us_token.ui.transfer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.button.ForusButtonDefaults
import com.quasavio.ee.core_ui.components.button.ForusButtonIcon
import com.quasavio.ee.core_ui.components.button.ForusButtonText
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.core_ui.components.textfield.PinCodeView
import com.quasavio.ee.core_ui.timer.animateCountdown
import com.quasavio.ee.shared.core.domain.format.TimeFormat
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.asString
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferStep
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferUiState
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferViewModel
import com.quasavio.ee.us_token.R as UsTokenR
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.ranges.coerceAtLeast
import kotlin.text.takeLast

@Composable
fun UsTokenTransferScreen(
    viewModel: UsTokenTransferViewModel,
    onNavigateUp: () -> Unit
) {
    // The scope is tied to this composition, so the delayed navigation launched from the success
    // alert is cancelled if the screen leaves composition first.
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // Every new state emitted by the view model recomposes the whole screen, including the alerts
    // and the step pages below.
    val state by viewModel.stateFlow.collectAsState()

    // The alert is shown for as long as transferErrorState is non-null; hiding it depends on the
    // state being cleared to null.
    state.transferErrorState?.let { errorState ->
        UsTokenTransferErrorAlert(state = errorState)
    }

    // clearFocus runs on every recomposition while the success state is non-null, so the keyboard
    // stays closed behind the alert.
    state.transferSuccessState?.let { successState ->
        focusManager.clearFocus()

        UsTokenTransferSuccessAlert(
            state = successState,
            onOkClick = {
                scope.launch {
                    // Navigation runs in a coroutine 150 ms after OK is clicked, not inside the
                    // click handler itself.
                    delay(150)
                    onNavigateUp()
                }
            }
        )
    }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // Back navigation depends on the step: on the PIN page it returns to the form through the
        // state callback, and on any other step it clears focus and leaves the screen.
        ForusTopAppBar(
            title = stringResource(id = R.string.tokens_action_transfer),
            onNavigationIconClick = {
                if (state.step == UsTokenTransferStep.AwaitConfirmation) {
                    state.onNavigateToPreviousStepClick()
                } else {
                    focusManager.clearFocus()
                    onNavigateUp()
                }
            }
        )

        // Both step pages are stacked in one Box, so during a step change the outgoing and
        // incoming pages overlap while they slide.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The form enters from and exits to the left (offset -it, the full width); it is
            // visible only while step is FillData.
            androidx.compose.animation.AnimatedVisibility(
                modifier = Modifier.fillMaxSize(),
                visible = state.step == UsTokenTransferStep.FillData,
                enter = slideInHorizontally(initialOffsetX = { -it }),
                exit = slideOutHorizontally(targetOffsetX = { -it }),
            ) {
                FormView(
                    state = state,
                    firstNameState = viewModel.firstName,
                    lastNameState = viewModel.lastName,
                    phoneNumberState = viewModel.phoneNumber,
                    tokensNumberState = viewModel.tokensNumber
                )
            }

            // The PIN page enters from and exits to the right, so moving forward and back gives
            // opposite slide directions; if step is neither FillData nor AwaitConfirmation,
            // neither page is shown.
            androidx.compose.animation.AnimatedVisibility(
                modifier = Modifier.fillMaxSize(),
                visible = state.step == UsTokenTransferStep.AwaitConfirmation,
                enter = slideInHorizontally(
                    initialOffsetX = { it }
                ),
                exit = slideOutHorizontally(
                    targetOffsetX = { it }
                ),
            ) {
                ConfirmationView(
                    state = state,
                    pinCodeState = viewModel.pinNumber
                )
            }
        }
    }
}

/**
 * Every field is disabled while state.loading is true, so the input cannot change while a transfer
 * request is in flight.
 */
@Composable
private fun FormView(
    state: UsTokenTransferUiState,
    firstNameState: TextFieldUiState,
    lastNameState: TextFieldUiState,
    phoneNumberState: TextFieldUiState,
    tokensNumberState: TextFieldUiState,
) {
    val focusManager = LocalFocusManager.current
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp, vertical = 0.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(40.dp))

        // The three fields before the amount use ImeAction.Next, so the keyboard action moves
        // focus down the form in order.
        ForusTextField(
            state = firstNameState,
            enabled = !state.loading,
            keyboardOptions = KeyboardOptions.Default.copy(
                capitalization = KeyboardCapitalization.Words,
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            )
        )

        Spacer(Modifier.height(22.dp))

        ForusTextField(
            state = lastNameState,
            enabled = !state.loading,
            keyboardOptions = KeyboardOptions.Default.copy(
                capitalization = KeyboardCapitalization.Words,
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            ),
        )

        Spacer(Modifier.height(22.dp))

        ForusTextField(
            state = phoneNumberState,
            enabled = !state.loading,
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Next
            )
        )

        Spacer(Modifier.height(22.dp))

        // The amount field uses a decimal keyboard and Done; Done only clears focus to close the
        // keyboard and does not submit the form.
        ForusTextField(
            state = tokensNumberState,
            enabled = !state.loading,
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                focusManager.clearFocus()
            })
        )

        Spacer(Modifier.height(22.dp))

        // The weighted spacer takes the remaining height so the button sits at the bottom of the
        // column when the content is shorter than the screen.
        Spacer(Modifier.weight(1f))

        ButtonBox(loading = state.loading) {
            // Focus is cleared before onTransferClick so the keyboard closes as the page slides to
            // the confirmation step.
            ForusButton(
                onClick = {
                    focusManager.clearFocus()
                    state.onTransferClick()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 0.dp),
                text = stringResource(id = R.string.tokens_transfer_now_button)
            )
        }

        Spacer(Modifier.height(16.dp))
    }
}

@Composable
private fun ConfirmationView(
    state: UsTokenTransferUiState,
    pinCodeState: TextFieldUiState
) {
    // The PIN text is read from the field's flow and rebuilt on each change, which keeps
    // PinCodeView and the view model's field in sync.
    val pinCodeFlow by pinCodeState.text.collectAsState()
    // The label is optional; when it is null the message line under the title is skipped entirely.
    val messageText: String? = pinCodeState.label?.asString(LocalContext.current)

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Spacer(Modifier.height(118.dp))

        Text(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
            text = stringResource(id = R.string.tokens_transfer_pin_code_title),
            style = MaterialTheme.typography.h5.copy(
                fontSize = 22.sp
            ),
            color = MaterialTheme.colors.primary
        )

        if (messageText != null) {
            Text(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                text = messageText,
                style = MaterialTheme.typography.body1.copy(
                    fontWeight = FontWeight.Light
                ),
                color = Color.Black
            )
        }

        Spacer(Modifier.height(24.dp))

        // Each edit is written straight back into the field's text value, so the view model sees
        // every digit as it is typed.
        PinCodeView(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            pinText = pinCodeFlow,
            digitCount = 6,
            onPinTextChange = {
                pinCodeState.text.value = it
            }
        )

        Spacer(Modifier.height(22.dp))

        Spacer(Modifier.weight(1f))

        ButtonBox(loading = state.loading) {
            // Milliseconds left until resend is allowed, clamped at zero: with resendPinEnabledTs
            // 30000 ms ahead leftMs is 30000, and once that time has passed the negative
            // difference becomes 0.
            val leftMs = (state.resendPinEnabledTs - System.currentTimeMillis())
                .coerceAtLeast(0).toInt()
            // Keyed on state, so each new state recomputes enabled from a fresh leftMs; with
            // leftMs 0 the button starts enabled.
            var enabled by remember(state) {
                mutableStateOf(leftMs <= 0)
            }

            // The resend button calls the same onTransferClick as the form, so a resend repeats
            // the transfer action.
            ForusButton(
                onClick = state.onTransferClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 0.dp),
                enabled = enabled,
                colors = ForusButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.colors.secondary
                ),
                content = {
                    ForusButtonIcon(iconId = UsTokenR.drawable.ic_refresh_24)

                    Spacer(Modifier.width(8.dp))

                    val resendButtonTimerState = animateCountdown(leftMs)
                    val buttonText = if (resendButtonTimerState.value > 1000) {
                        // While more than 1000 ms remain, the label shows the countdown using only
                        // the last five characters of the formatted time.
                        stringResource(
                            id = R.string.tokens_transfer_resend_in_x_button,
                            TimeFormat.formatTime(resendButtonTimerState.value.toLong()).takeLast(5),
                        )
                    } else {
                        // Once the countdown value is 1000 ms or less, the button is enabled and
                        // switches to the plain resend label, even if it started disabled.
                        enabled = true

                        stringResource(id = R.string.tokens_transfer_resend_button)
                    }

                    ForusButtonText(
                        text = buttonText
                    )
                }
            )
        }

        Spacer(Modifier.height(16.dp))
    }
}

@Composable
private fun ButtonBox(
    loading: Boolean,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    // IntrinsicSize.Max sizes the box to the taller of its two children, so the layout does not
    // jump when the button and the indicator swap.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max),
        contentAlignment = Alignment.Center
    ) {
        // The indicator and the supplied content are centered on top of each other and cross-fade,
        // with exactly one visible for a given loading value.
        androidx.compose.animation.AnimatedVisibility(
            visible = loading,
            enter = fadeIn(),
            exit = fadeOut(),
            content = UsTokenTransferScreenComposableSingletons.buttonLoadingIndicator
        )

        androidx.compose.animation.AnimatedVisibility(
            visible = !loading,
            enter = fadeIn(),
            exit = fadeOut(),
            content = content
        )
    }
}
