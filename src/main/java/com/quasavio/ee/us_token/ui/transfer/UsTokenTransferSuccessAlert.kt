/*
 * Shows the dialog for a finished token transfer, with a green title and a message built from the
 * state's amount and recipient strings. The OK button notifies the state first and then the
 * caller.
 */
package com.quasavio.ee.us_token.ui.transfer

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.theme.CoolCucumberGreen300
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferSuccessUiState
import com.quasavio.ee.us_token.R as UsTokenR

@Composable
fun UsTokenTransferSuccessAlert(state: UsTokenTransferSuccessUiState, onOkClick: () -> Unit) {
    // onConfirmClick runs before onOkClick, so the state handler always sees the confirm even if
    // the caller's callback closes the dialog.
    ForusAlertDialog(
        imageResId = UsTokenR.drawable.img_ustoken_transfer_done,
        title = stringResource(R.string.tokens_transfer_success_alert_title),
        titleColor = CoolCucumberGreen300,
        message = stringResource(R.string.tokens_transfer_success_alert_message, state.amount, state.recipient),
        onPrimaryClick = {
            state.onConfirmClick()
            onOkClick()
        },
    )
}

@Preview(showSystemUi = true)
@Composable
fun UsTokenTransferSuccessAlertPreview() {
    ForusTheme {
        // Empty strings and no-op callbacks are enough for the preview to render the layout.
        UsTokenTransferSuccessAlert(
            state = UsTokenTransferSuccessUiState(
                amount = "",
                recipient = "",
                onConfirmClick = {},
            ),
            onOkClick = {},
        )
    }
}
