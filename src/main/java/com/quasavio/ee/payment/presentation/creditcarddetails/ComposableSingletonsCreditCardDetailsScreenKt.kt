package com.quasavio.ee.payment.presentation.creditcarddetails

import androidx.compose.runtime.Composable
import com.quasavio.ee.shared.payment.presentation.creditcarddetails.CreditCardDetailsUiState

// Sample content showing the screen with a filled-in card
internal val creditCardDetailsScreenSample: @Composable () -> Unit = {
    CreditCardDetailsScreen(
        /* uiState = */ CreditCardDetailsUiState(
            "3423 5645 5789 2354",
            "10/24"
        ),
        /* uiEventHandler = */ {}
    )
}
