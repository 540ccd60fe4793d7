/*
 * Renders the token onboarding registration form. It has first and last name fields, read-only
 * date-of-birth and country fields, a save button, and a footer with tappable legal links. All
 * data and callbacks come in through TokenRegistrationUiState and four TextFieldUiState values.
 * The screen keeps only local UI state: two focus requesters and a flag that shows the date picker
 * dialog. While state.loading is true, the editable fields become read-only, taps on date and
 * country are ignored, and save is disabled. TermsAndPrivacyText rebuilds a localized sentence so
 * that three phrases become tagged, underlined spans that route taps to their callbacks.
 */
package com.quasavio.ee.us_token.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.core_ui.dialog.DatePickerDialog
import com.quasavio.ee.core_ui.dialog.DefaultSelectableDates
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenRegistrationUiState

/**
 * Stateless toward its inputs: every value shown and every action taken goes through the passed
 * states, so the caller owns validation, saving and navigation.
 */
@Composable
fun TokenOnboardingRegistrationScreen(
    state: TokenRegistrationUiState,
    firstNameState: TextFieldUiState,
    lastNameState: TextFieldUiState,
    dateOfBirthState: TextFieldUiState,
    countryState: TextFieldUiState,
    onNavigateUp: () -> Unit,
) {
    // Remembered without keys, so the same requester survives recomposition and can clear focus
    // from the back, save and loading handlers.
    val firstNameFocusRequester = remember { FocusRequester() }
    val lastNameFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Set to true only by a date-of-birth tap while not loading, and reset to false only by the
    // dialog's dismiss request.
    var displayDatePicker by remember { mutableStateOf(false) }

    Scaffold(
        modifier = Modifier
            .imePadding()
            .fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                title = stringResource(R.string.welcome_title),
                onNavigationIconClick = remember(keyboardController, onNavigateUp) {
                    {
                        // The keyboard is hidden and both fields lose focus before navigating
                        // away, so no input session stays attached to a leaving screen. The lambda
                        // is keyed on keyboardController and onNavigateUp so it picks up a new
                        // value of either.
                        keyboardController?.hide()
                        firstNameFocusRequester.freeFocus()
                        lastNameFocusRequester.freeFocus()
                        onNavigateUp()
                    }
                },
            )
        },
        bottomBar = {
            Column(
                modifier = Modifier
                    .padding(horizontal = 38.dp, vertical = 12.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Enabled needs both flags. For example, saveButtonEnabled true and loading true
                // gives a disabled button, while loading is still passed through separately. The
                // click clears focus and the keyboard before calling state.onSaveClick.
                ForusButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(R.string.save),
                    onClick = {
                        firstNameFocusRequester.freeFocus()
                        lastNameFocusRequester.freeFocus()
                        keyboardController?.hide()
                        state.onSaveClick()
                    },
                    enabled = state.saveButtonEnabled && !state.loading,
                    loading = state.loading,
                )

                // Each link callback is taken from state and passed unchanged, so which screen a
                // link opens is decided outside this composable.
                TermsAndPrivacyText(
                    onTermsClick = state.onTermsClick,
                    onPrivacyClick = state.onPrivacyClick,
                    onRegistrationClick = state.onRegistrationClick,
                    modifier = Modifier.fillMaxWidth(),
                )

                Text(
                    text = stringResource(id = R.string.tokens_onboarding_registration_footer),
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontWeight = FontWeight.Medium,
                    ),
                    color = primary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .padding(
                        start = 38.dp,
                        top = 8.dp,
                        end = 38.dp,
                    )
                    .fillMaxSize()
                    .verticalScroll(state = rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.tokens_onboarding_registration_label),
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 24.sp,
                    ),
                    color = primary,
                    textAlign = TextAlign.Center,
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Read-only while loading, so the name values cannot change during a save.
                    // ImeAction.Next on both name fields moves focus forward from the keyboard.
                    ForusTextField(
                        modifier = Modifier.weight(1f),
                        state = firstNameState,
                        focusRequester = firstNameFocusRequester,
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Words,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Next,
                        ),
                        readOnly = state.loading,
                    )

                    ForusTextField(
                        modifier = Modifier.weight(1f),
                        state = lastNameState,
                        focusRequester = lastNameFocusRequester,
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Words,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Next,
                        ),
                        readOnly = state.loading,
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Always read-only, so the value can change only through the date picker. The
                    // click opens the picker only when state.loading is false.
                    ForusTextField(
                        state = dateOfBirthState,
                        modifier = Modifier.weight(1f),
                        onClick = {
                            if (!state.loading) {
                                displayDatePicker = true
                            }
                        },
                        readOnly = true,
                    )

                    // While loading, the click is swapped for an empty lambda instead of being
                    // guarded inside one, so state.onCountryClick is never called during a save.
                    ForusTextField(
                        state = countryState,
                        modifier = Modifier.weight(1f),
                        readOnly = true,
                        onClick = if (state.loading) {
                            {}
                        } else {
                            state.onCountryClick
                        },
                    )
                }

                // Keyed on Unit, so it runs once when the content first enters composition. It
                // focuses the first name field and then hides the software keyboard.
                LaunchedEffect(Unit) {
                    firstNameFocusRequester.requestFocus()
                    keyboardController?.hide()
                }

                // Keyed on state.loading, so it runs on first composition and again each time
                // loading flips in either direction, clearing both focuses and the keyboard each
                // time.
                LaunchedEffect(state.loading) {
                    firstNameFocusRequester.freeFocus()
                    lastNameFocusRequester.freeFocus()
                    keyboardController?.hide()
                }
            }
        },
    )

    // The dialog sits outside the Scaffold and is composed only while the flag is set. Its picker
    // state is created inside this block, so each opening starts again from
    // state.selectedDateOfBirthMs.
    if (displayDatePicker) {
        // The current time at the moment the dialog opens is passed as the maximum allowed date.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = state.selectedDateOfBirthMs,
            selectableDates = DefaultSelectableDates(
                maxAllowedDateMillis = System.currentTimeMillis(),
            ),
        )

        // The selection goes straight to state.onDateOfBirthSelected; this screen does not store
        // the chosen date itself.
        DatePickerDialog(
            state = datePickerState,
            onDismissRequest = { displayDatePicker = false },
            onDateSelected = state.onDateOfBirthSelected,
        )
    }
}

@Composable
private fun TermsAndPrivacyText(
    modifier: Modifier = Modifier,
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onRegistrationClick: () -> Unit,
) {
    // The full sentence must contain each highlighted phrase exactly as written in its own
    // resource, or the split below will not find it.
    val text = stringResource(R.string.tokens_onboarding_registration_terms)
    val highlightedTerms = stringResource(R.string.tokens_onboarding_registration_terms_highlighted_terms)
    val highlightedPrivacy = stringResource(R.string.tokens_onboarding_registration_terms_highlighted_privacy)
    val highlightedRegistration = stringResource(
        R.string.tokens_onboarding_registration_terms_highlighted_registration,
    )

    // Re-inserts each highlighted part between the split pieces as an underlined, tagged span
    val builder = AnnotatedString.Builder()
    // Splitting on all three phrases gives one more piece than the number of matches. For example,
    // "Accept Terms, Privacy and Registration." becomes ["Accept ", ", ", " and ", "."], four
    // pieces, and the blocks below put Terms, Privacy and Registration back between them. The
    // rebuild always inserts phrases in the order terms, privacy, registration, so the sentence is
    // restored only when they occur once each in that order.
    val items = text.split(highlightedTerms, highlightedPrivacy, highlightedRegistration)
    val underlineSpanStyle = SpanStyle(
        textDecoration = TextDecoration.Underline,
    )
    // split always returns at least one element, even for an empty string, so index 0 is always
    // present.
    builder.append(items[0])

    if (items.size > 1) {
        // The annotation stores the phrase under its tag. withStyle pushes and pops its own
        // underline, so the later pop closes only the annotation, and the tagged range covers
        // exactly the phrase.
        builder.pushStringAnnotation(TAG_TERMS, highlightedTerms)
        builder.withStyle(underlineSpanStyle) {
            append(highlightedTerms)
        }
        builder.pop()
        builder.append(items[1])
    }

    // Reached only when at least two phrases were found; the second gap is treated as privacy.
    if (items.size > 2) {
        builder.pushStringAnnotation(TAG_PRIVACY, highlightedPrivacy)
        builder.withStyle(underlineSpanStyle) {
            append(highlightedPrivacy)
        }
        builder.pop()
        builder.append(items[2])
    }

    // Reached only when all three phrases were found; the third gap is treated as registration.
    if (items.size > 3) {
        builder.pushStringAnnotation(TAG_REGISTRATION, highlightedRegistration)
        builder.withStyle(underlineSpanStyle) {
            append(highlightedRegistration)
        }
        builder.pop()
        builder.append(items[3])
    }
    val resultText = builder.toAnnotatedString()

    // ClickableText reports the tapped character offset. The handler is remembered on the text and
    // the three callbacks, so a new sentence or new callbacks give a new handler.
    ClickableText(
        text = resultText,
        modifier = modifier,
        style = MaterialTheme.typography.bodySmall.copy(
            color = primary,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        ),
        onClick = remember(resultText, onTermsClick, onPrivacyClick, onRegistrationClick) {
            { offset ->
                val termsOfService = resultText.getStringAnnotations(
                    tag = TAG_TERMS,
                    start = offset,
                    end = offset,
                ).firstOrNull()
                // A lookup with start equal to end returns the annotations whose range covers that
                // offset. The spans do not overlap, so a tap hits at most one tag. A tap on plain
                // text matches none and calls nothing.
                if (termsOfService != null) {
                    onTermsClick()
                }

                val privacyPolicy = resultText.getStringAnnotations(
                    tag = TAG_PRIVACY,
                    start = offset,
                    end = offset,
                ).firstOrNull()
                if (privacyPolicy != null) {
                    onPrivacyClick()
                }

                val termsOfRegistration = resultText.getStringAnnotations(
                    tag = TAG_REGISTRATION,
                    start = offset,
                    end = offset,
                ).firstOrNull()
                if (termsOfRegistration != null) {
                    onRegistrationClick()
                }
            }
        },
    )
}

/**
 * Each tag is used both when pushing an annotation and when looking it up, so the two must stay
 * identical; the three values only need to differ.
 */
private const val TAG_TERMS = "terms_of_use"
private const val TAG_PRIVACY = "privacy_policy"
private const val TAG_REGISTRATION = "registration"

@Preview(name = "Nexus One")
@Composable
private fun TokenOnboardingRegistrationScreenPreview() {
    // The theme wraps no content, so this preview draws no part of the registration screen.
    ForusTheme {
    }
}
