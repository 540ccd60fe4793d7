/*
 * Shows the add-credit-card form: a card widget bound to the four caller-supplied field states,
 * with a save button that fades in while the card springs into place. User actions go to callbacks
 * on the state object, and replies come back as one-shot events on eventFlow. The events can
 * navigate back, move focus to the expiry or CVC field, or start an external payment authorization
 * activity. That activity's result is handed back to the state as completed or cancelled.
 */
package com.quasavio.ee.payment.presentation.addcreditcard

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.theme.zombieGrey100
import com.quasavio.ee.core_ui.util.SecureScreen
import com.quasavio.ee.payment.presentation.TopAppBar
import com.quasavio.ee.payment.presentation.components.creditcard.CreditCard
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.payment.presentation.addcreditcard.AddCreditCardUiEvent
import com.quasavio.ee.shared.payment.presentation.addcreditcard.AddCreditCardUiState
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow

@Composable
fun AddCreditCardScreen(
    state: AddCreditCardUiState,
    eventFlow: Flow<AddCreditCardUiEvent>,
    numberState: TextFieldUiState,
    holderState: TextFieldUiState,
    expiryState: TextFieldUiState,
    cvcState: TextFieldUiState,
    onNavigateUp: () -> Unit
) {
    SecureScreen()

    val context = LocalContext.current
    // Registered once per composition entry. RESULT_OK counts as a completed authorization; every
    // other result code, including a user backing out, goes to onAuthorizationCancelled.
    val authorizationLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val resultCode = result.resultCode
        if (resultCode == Activity.RESULT_OK) {
            state.onAuthorizationCompleted()
        } else {
            state.onAuthorizationCancelled()
        }
    }

    // The card starts 33 dp below its resting place, converted at the current density; at density
    // 2.0 that is 66 px.
    val startOffset = with(LocalDensity.current) { 33.dp.roundToPx() }
    // remember keeps one Animatable across recompositions, so the offset is not reset to
    // startOffset while the entry animation runs.
    val cardOffsetAnimatable = remember { Animatable(startOffset.toFloat()) }
    var saveButtonVisible by remember { mutableStateOf(false) }

    val focusManager = LocalFocusManager.current
    val expiryFocusRequester = remember { FocusRequester() }
    val cvcFocusRequester = remember { FocusRequester() }

    // While a request is loading, the card is drawn at 20% opacity.
    val cardAlpha = if (state.loading) 0.2f else 1f
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = stringResource(id = R.string.add_credit_card),
                onNavigationIconClick = onNavigateUp
            )
        },
        containerColor = zombieGrey100
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(vertical = 26.dp, horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CreditCard(
                modifier = Modifier
                    .alpha(cardAlpha)
                    .offset { IntOffset(0, cardOffsetAnimatable.value.roundToInt()) },
                cardType = state.cardType,
                number = numberState,
                name = holderState,
                expiry = expiryState,
                cvc = cvcState,
                expiryFocusRequester = expiryFocusRequester,
                cvcFocusRequester = cvcFocusRequester
            )

            // tween(300, 800) waits 800 ms after saveButtonVisible turns true, then fades in over
            // 300 ms. With the 500 ms wait in the entry effect, the button starts appearing about
            // 1.3 s after the screen opens and is fully shown at about 1.6 s.
            AnimatedVisibility(
                visible = saveButtonVisible,
                modifier = Modifier.align(Alignment.End),
                enter = fadeIn(animationSpec = tween(300, 800, easing = LinearEasing))
            ) {
                // Focus is cleared before saving so any field being edited ends first. The button
                // stays disabled while loading and until the state reports the input as savable.
                ForusButton(text = stringResource(id = R.string.save),
                    onClick = {
                        focusManager.clearFocus()
                        state.onSaveClick()
                    },
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 25.dp),
                    enabled = !state.loading && state.isSaveButtonEnabled,
                    contentPadding = PaddingValues(
                        horizontal = 28.dp,
                        vertical = 8.dp
                    )
                )
            }
        }
    }

    // Keyed on Unit, so this runs once each time the screen enters composition. The button is made
    // visible before animateTo suspends, so its delayed fade and the card's spring run at the same
    // time.
    LaunchedEffect(key1 = Unit) {
        delay(500)
        saveButtonVisible = true
        // A damping ratio of 0.65 is below 1, so the card overshoots its resting place slightly
        // before settling at offset 0.
        cardOffsetAnimatable.animateTo(targetValue = 0f, spring(0.65f, 138f))
    }

    // Keyed on Unit, so one collector lives for as long as the screen stays composed and is
    // cancelled when it leaves.
    LaunchedEffect(key1 = Unit) {
        eventFlow.collect { event ->
            when (event) {
                is AddCreditCardUiEvent.OnNavigateBack -> {
                    onNavigateUp()
                }

                is AddCreditCardUiEvent.OnAuthorizationRequested -> {
                    // The intent carries the event's paymentUrl and endUrl; the activity's result
                    // comes back through authorizationLauncher above.
                    val intent = EveryPayPaymentActivity.launcherIntent(
                        context,
                        event.paymentUrl,
                        event.endUrl
                    )
                    authorizationLauncher.launch(intent)
                }

                AddCreditCardUiEvent.OnRequestExpiryFocus -> {
                    // The FocusRequester must already be attached through CreditCard; requesting
                    // focus on an unattached requester throws in Compose.
                    expiryFocusRequester.requestFocus()
                }

                AddCreditCardUiEvent.OnRequestCvcFocus -> {
                    cvcFocusRequester.requestFocus()
                }
            }
        }
    }
}
