/*
 * Drives a three-step car-sharing sign-up form. The route takes its view model from Koin and
 * passes in outside flows for OS back presses and chosen countries. It turns one-shot navigation
 * events into the caller's navigation callbacks and draws the screen inside the app theme. The
 * screen picks the form for the current step from the UI state, with a top bar for back, title and
 * progress and a bottom bar for continue and a sync link. Field states come from the view model,
 * while user actions go back through lambdas carried in the UI state.
 */
package com.quasavio.ee.car_sharing.ui.signup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.withStyle
import org.koin.androidx.compose.koinViewModel

import com.quasavio.ee.car_sharing.ui.EventEffect
import com.quasavio.ee.car_sharing.ui.components.AlertDialog
import com.quasavio.ee.car_sharing.ui.components.BackButton
import com.quasavio.ee.car_sharing.ui.components.ContinueButton
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.bodyMedium
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary50
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingContinueButtonState
import com.quasavio.ee.shared.car_sharing.presentation.signup.CarSharingSignUpNavigationDestination
import com.quasavio.ee.shared.car_sharing.presentation.signup.CarSharingSignUpStep
import com.quasavio.ee.shared.car_sharing.presentation.signup.CarSharingSignUpUiState
import com.quasavio.ee.shared.car_sharing.presentation.signup.CarSharingSignUpViewModel
import com.quasavio.ee.shared.core.domain.model.Country
import com.quasavio.ee.shared.core.util.UiText

import kotlinx.coroutines.flow.Flow

/**
 * Connects the sign-up view model to the host's navigation. Back presses and country picks come in
 * as flows, and navigation goes out through the four callbacks.
 */
@Composable
internal fun CarSharingSignUpScreenRoute(
    viewModel: CarSharingSignUpViewModel = koinViewModel(),
    onOsBackPressFlow: Flow<Unit>,
    onCountrySelectedFlow: Flow<Country>,
    onNavigateToCountries: () -> Unit,
    onNavigateToSync: () -> Unit,
    onNavigateToIntercom: () -> Unit,
    onNavigateBack: () -> Unit
) {
    // Collecting the state flow makes every new UI state recompose this route and the screen below
    // it.
    val state by viewModel.stateFlow.collectAsState()

    // Keyed on Unit, so the collector starts once and runs until the route leaves composition.
    // `state` is a delegated local, so each emission reads the current UI state and calls that
    // state's onBackClicked rather than the first one seen.
    LaunchedEffect(Unit) {
        onOsBackPressFlow.collect {
            state.onBackClicked()
        }
    }

    // A collector keyed on Unit, like the back-press one, that hands each country picked on the
    // countries screen to the latest state's onCountrySelected.
    LaunchedEffect(Unit) {
        onCountrySelectedFlow.collect { country ->
            state.onCountrySelected(country)
        }
    }

    // Maps each navigation destination in the state to the matching host callback, so the view
    // model never calls navigation directly.
    EventEffect(event = state.navigationEvent) { destination ->
        when (destination) {
            is CarSharingSignUpNavigationDestination.Countries -> onNavigateToCountries()
            is CarSharingSignUpNavigationDestination.Sync -> onNavigateToSync()
            is CarSharingSignUpNavigationDestination.Intercom -> onNavigateToIntercom()
            is CarSharingSignUpNavigationDestination.Back -> onNavigateBack()
        }
    }

    // The theme wraps only the visible screen; the effects above run outside it because they draw
    // nothing.
    ForusTheme {
        CarSharingSignUpScreen(
            state = state,
            viewModel = viewModel
        )
    }
}

@Composable
internal fun CarSharingSignUpScreen(
    state: CarSharingSignUpUiState,
    viewModel: CarSharingSignUpViewModel
) {
    // Keyed on the view model, so each field state is fetched once and kept across recompositions;
    // a different view model instance makes all fourteen lookups run again.
    val firstNameFieldState = remember(viewModel) { viewModel.firstName }
    val lastNameFieldState = remember(viewModel) { viewModel.lastName }
    val dateOfBirthFieldState = remember(viewModel) { viewModel.dateOfBirth }
    val idNumberUiState = remember(viewModel) { viewModel.idNumber }
    val emailFieldState = remember(viewModel) { viewModel.email }
    val phoneFieldState = remember(viewModel) { viewModel.phone }
    val countryFieldState = remember(viewModel) { viewModel.country }
    val cityFieldState = remember(viewModel) { viewModel.city }
    val streetFieldState = remember(viewModel) { viewModel.street }
    val houseFieldState = remember(viewModel) { viewModel.house }
    val apartmentFieldState = remember(viewModel) { viewModel.apartment }
    val licenseNumberFieldState = remember(viewModel) { viewModel.licenseNumber }
    val licenseExpiryDateFieldState = remember(viewModel) { viewModel.licenseExpiryDate }
    val licenseCountryFieldState = remember(viewModel) { viewModel.licenseCountry }

    // Copied to a local so the null check smart-casts it. The dialog shows for as long as the
    // state holds a non-null alert.
    val alertState = state.alertState
    if (alertState != null) {
        AlertDialog(state = alertState)
    }

    Scaffold(
        topBar = {
            TopBar(
                title = state.title,
                step = state.step,
                onBackClicked = state.onBackClicked
            )
        },
        bottomBar = {
            BottomBar(
                state = state.continueButtonState,
                onSyncClicked = state.onSyncClicked
            )
        }
    ) { innerPadding ->
        when (state.step) {
            // Only the form for the current step is composed, and innerPadding keeps its content
            // clear of the top and bottom bars.
            CarSharingSignUpStep.PERSONAL_INFO -> CarSharingSignUpPersonalInfo(
                innerPadding = innerPadding,
                datePickerState = state.datePickerState,
                isInputEnabled = state.isInputEnabled,
                firstNameFieldState = firstNameFieldState,
                lastNameFieldState = lastNameFieldState,
                dateOfBirthFieldState = dateOfBirthFieldState,
                idNumberFieldState = idNumberUiState,
                emailFieldState = emailFieldState,
                phoneFieldUiState = phoneFieldState,
                onDateOfBirthClicked = state.onDateOfBirthClicked
            )

            CarSharingSignUpStep.ADDRESS -> CarSharingSignUpAddress(
                innerPadding = innerPadding,
                isInputEnabled = state.isInputEnabled,
                countryFieldState = countryFieldState,
                cityFieldState = cityFieldState,
                streetFieldState = streetFieldState,
                houseFieldState = houseFieldState,
                apartmentFieldState = apartmentFieldState,
                onCountryClicked = state.onCountryClicked
            )

            // Uses the same datePickerState and onCountryClicked lambda as the personal-info and
            // address steps, fed with the license-specific field states.
            CarSharingSignUpStep.DRIVERS_LICENSE -> CarSharingSignUpDriversLicense(
                innerPadding = innerPadding,
                state = state.datePickerState,
                isInputEnabled = state.isInputEnabled,
                numberFieldState = licenseNumberFieldState,
                expiryDateFieldState = licenseExpiryDateFieldState,
                countryFieldState = licenseCountryFieldState,
                onExpiryDateClicked = state.onLicenseExpiryDateClicked,
                onCountryClicked = state.onCountryClicked
            )

            else -> Unit
        }
    }
}

/**
 * Lays out the back button, the step title and a 4 dp progress row as a column, with 16 dp between
 * them.
 */
@Composable
private fun TopBar(title: UiText, step: CarSharingSignUpStep, onBackClicked: () -> Unit) {
    Column(
        modifier = Modifier
            .padding(top = 16.dp, bottom = 24.dp)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        BackButton(onClicked = onBackClicked)

        Text(
            text = title.getStringOrEmpty(),
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.titleLarge
        )

        Row(
            modifier = Modifier.height(4.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Progress is worked out from the step alone. PERSONAL_INFO lights only the first bar,
            // ADDRESS lights the first two, and DRIVERS_LICENSE lights all three.
            StepIndicator(active = true)
            StepIndicator(active = step != CarSharingSignUpStep.PERSONAL_INFO)
            StepIndicator(active = step == CarSharingSignUpStep.DRIVERS_LICENSE)
        }
    }
}

/**
 * Needs the RowScope receiver for weight(1f), so the three indicators split the row's width
 * equally and fill its 4 dp height. Clipping comes before background so the colour gets the
 * rounded corners.
 */
@Composable
private fun RowScope.StepIndicator(active: Boolean) {
    val color = if (active) MaterialTheme.colors.primary else primary50
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(2.dp))
            .background(color)
            .fillMaxHeight()
            .weight(1f)
    )
}

/**
 * Keeps the continue button above a centred sync link, both on a surface so they sit on the
 * theme's background colour.
 */
@Composable
private fun BottomBar(state: CarSharingContinueButtonState, onSyncClicked: () -> Unit) {
    Surface {
        Column {
            ContinueButton(state = state)

            val syncLabel = stringResource(R.string.car_sharing_sign_up_sync_label)
            val syncAction = stringResource(R.string.car_sharing_sign_up_sync_action)
            // Builds the text "label, two spaces, action". The "sync" annotation is pushed just
            // before the action text and popped just after it, so only the action part carries the
            // tag and the medium weight.
            val annotatedString = buildAnnotatedString {
                append(syncLabel)
                append("  ")
                pushStringAnnotation(tag = "sync", annotation = "sync")
                withStyle(SpanStyle(fontWeight = FontWeight.Medium)) {
                    append(syncAction)
                }
                pop()
            }

            // Reacts only to taps on the action text. A zero-width lookup at the tapped offset
            // returns the annotations that cover that character, so taps on the label find none
            // and do nothing.
            ClickableText(
                text = annotatedString,
                modifier = Modifier
                    .padding(bottom = 32.dp)
                    .padding(horizontal = 16.dp)
                    .align(Alignment.CenterHorizontally),
                style = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colors.primary),
                onClick = { offset ->
                    annotatedString.getStringAnnotations(
                        tag = "sync",
                        start = offset,
                        end = offset
                    ).firstOrNull()?.let {
                        // Runs once per matching tap. The view model decides what follows, such as
                        // a navigation event to the sync destination.
                        onSyncClicked()
                    }
                }
            )
        }
    }
}

@Composable
fun PreviewCarSharingSyncScreen() {
}
