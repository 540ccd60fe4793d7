/*
 * Shows a form for linking a car-sharing account, with email and password fields, a recovery link,
 * agreement text and a continue button in the bottom bar. The route collects the view model's UI
 * state and sends OS back presses to the state's back callback. It turns navigation events into
 * the caller's navigation callbacks or opens an external browser, then passes everything to the
 * stateless screen. The screen acts only through the values and lambdas in the UI state and field
 * states, so the preview can drive it with fixed data and no-op callbacks.
 */
package com.quasavio.ee.car_sharing.ui.sync

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.koinViewModel

import com.quasavio.ee.car_sharing.R
import com.quasavio.ee.car_sharing.ui.EventEffect
import com.quasavio.ee.car_sharing.ui.components.AlertDialog
import com.quasavio.ee.car_sharing.ui.components.BackButton
import com.quasavio.ee.car_sharing.ui.components.ContinueButton
import com.quasavio.ee.car_sharing.ui.extensions.bringIntoView
import com.quasavio.ee.core_ui.R as CoreUiR
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.core_ui.extensions.bodyMedium
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.util.asAnnotatedString
import com.quasavio.ee.core_ui.util.openUrlInCustomBrowser
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingContinueButtonState
import com.quasavio.ee.shared.car_sharing.presentation.sync.CarSharingSyncNavigationDestination
import com.quasavio.ee.shared.car_sharing.presentation.sync.CarSharingSyncUiState
import com.quasavio.ee.shared.car_sharing.presentation.sync.CarSharingSyncViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun CarSharingSyncScreenRoute(
    model: CarSharingSyncViewModel = koinViewModel(),
    onOsBackPressFlow: Flow<Unit>,
    onNavigateToIntercom: () -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    // Because `state` is a delegated local, every later read of `state` inside lambdas calls the
    // State getter again, so callbacks see the latest UI state rather than the one from when they
    // were created.
    val state by model.stateFlow.collectAsState()

    // Keyed on `model`, so the same field state objects survive recompositions and are fetched
    // again only if a different view model instance is passed in.
    val emailFieldState = remember(model) { model.email }
    val passwordFieldState = remember(model) { model.password }

    // Keyed on Unit, so collection starts once and lasts as long as this composable stays in
    // composition; passing a different `onOsBackPressFlow` later does not restart it. Each
    // emission calls the back callback of the current state.
    LaunchedEffect(Unit) {
        onOsBackPressFlow.collect {
            state.onBackClicked()
        }
    }

    val context = LocalContext.current

    // Each destination maps to exactly one action, so a new destination type would need a branch
    // here. Only ExternalBrowser uses the local Android context, which is captured above.
    EventEffect(event = state.navigationEvent) {
        when (it) {
            is CarSharingSyncNavigationDestination.ExternalBrowser -> context.openUrlInCustomBrowser(it.url)
            is CarSharingSyncNavigationDestination.Intercom -> onNavigateToIntercom()
            is CarSharingSyncNavigationDestination.Home -> onNavigateToHome()
            is CarSharingSyncNavigationDestination.Back -> onNavigateBack()
        }
    }

    // The route keeps the view model and navigation wiring; the screen below receives only plain
    // state.
    CarSharingSyncScreen(
        state = state,
        emailFieldState = emailFieldState,
        passwordFieldState = passwordFieldState,
    )
}

@Composable
fun CarSharingSyncScreen(
    state: CarSharingSyncUiState,
    emailFieldState: TextFieldUiState,
    passwordFieldState: TextFieldUiState,
) {
    // The dialog is part of the composition only while `alertState` is non-null; setting it to
    // null removes it.
    state.alertState?.let { AlertDialog(state = it) }

    // The continue button sits in the Scaffold's bottom bar so it stays outside the scrolling
    // column. Applying `innerPadding` first keeps the content clear of that bar.
    Scaffold(
        bottomBar = {
            BottomBar(state.continueButtonState)
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A single remembered scope, tied to this composition, is shared by both fields'
            // `bringIntoView` modifiers.
            val coroutineScope = rememberCoroutineScope()

            Spacer(modifier = Modifier.height(16.dp))

            BackButton(state.onBackClicked)

            Spacer(modifier = Modifier.height(24.dp))

            Image(
                painter = painterResource(id = R.drawable.img_forus_autolevi),
                contentDescription = null,
            )

            Spacer(modifier = Modifier.height(32.dp))

            // `isInputEnabled` locks both fields together, for example while the state disables
            // input.
            ForusTextField(
                state = emailFieldState,
                modifier = Modifier.bringIntoView(coroutineScope),
                enabled = state.isInputEnabled,
                keyboardOptions = KeyboardOptions(
                    autoCorrect = false,
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next,
                ),
            )

            Spacer(modifier = Modifier.height(24.dp))

            ForusTextField(
                state = passwordFieldState,
                modifier = Modifier.bringIntoView(coroutineScope),
                enabled = state.isInputEnabled,
                keyboardOptions = KeyboardOptions(
                    autoCorrect = false,
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        when (val continueButtonState = state.continueButtonState) {
                            is CarSharingContinueButtonState.Enabled -> {
                                // Pressing Done on the keyboard acts like tapping continue, but
                                // only when the button state is Enabled and its `onClicked` is
                                // non-null. In every other button state, or with a null callback,
                                // Done does nothing.
                                continueButtonState.onClicked?.invoke()
                            }

                            else -> {
                                /*no-op*/
                            }
                        }
                    }
                ),
                visualTransformation = PasswordVisualTransformation(),
            )

            Spacer(modifier = Modifier.height(24.dp))

            // The click offset passed to `onClick` is ignored, so a tap anywhere on the text
            // triggers recovery.
            ClickableText(
                text = stringResource(id = CoreUiR.string.car_sharing_sync_recovery).asAnnotatedString(),
                style = MaterialTheme.typography.labelLarge.copy(
                    color = MaterialTheme.colors.primary,
                ),
                modifier = Modifier.padding(vertical = 2.dp),
                onClick = { state.onRecoveryClicked() }
            )

            Spacer(modifier = Modifier.height(24.dp))

            // The agreement text uses the same primary color as the link above, but it is a plain
            // Text and cannot be clicked.
            Text(
                text = stringResource(id = CoreUiR.string.car_sharing_sync_agreement),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colors.primary
            )
        }
    }
}


/**
 * Wraps the continue button in a Surface, so the bar gets the theme's surface background behind
 * the button instead of the content showing through.
 */
@Composable
private fun BottomBar(state: CarSharingContinueButtonState) {
    Surface {
        ContinueButton(state)
    }
}

/**
 * Builds the screen from fixed values: input enabled, no alert, no navigation event, and an
 * Enabled continue button whose click does nothing. The email field is prefilled and the password
 * field is empty, so both filled and empty fields are visible.
 */
@Preview
@Composable
fun PreviewCarSharingSyncScreen() {
    // Wrapped in `remember` so recomposing the preview reuses the same state object instead of
    // building a new one each time.
    val state = remember {
        CarSharingSyncUiState(
            alertState = null,
            isInputEnabled = true,
            continueButtonState = CarSharingContinueButtonState.Enabled(uiTextRaw("Continue"), onClicked = {}),
            navigationEvent = null,
            onBackClicked = {},
            onRecoveryClicked = {},
        )
    }

    val emailFieldState = remember {
        TextFieldUiState(
            label = uiTextResource("car_sharing_sync_email_label"),
            text = MutableStateFlow("Useremail@address.com").cMutableStateFlow(),
            error = MutableStateFlow(null).cStateFlow(),
        )
    }

    val passwordFieldState = remember {
        TextFieldUiState(
            label = uiTextResource("car_sharing_sync_password_label"),
            text = MutableStateFlow("").cMutableStateFlow(),
            error = MutableStateFlow(null).cStateFlow(),
        )
    }

    // The screen is wrapped in the app theme so the typography and colors read from MaterialTheme
    // resolve as they do at runtime.
    ForusTheme {
        CarSharingSyncScreen(
            state = state,
            emailFieldState = emailFieldState,
            passwordFieldState = passwordFieldState,
        )
    }
}
