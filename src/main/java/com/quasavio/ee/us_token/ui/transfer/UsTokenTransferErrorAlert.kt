/*
 * Shows an alert dialog that lists each requirement in the given state as one message row, with
 * the dialog's primary button wired to the state's confirm callback. For each requirement, its key
 * picks a localized message. The minimal-amount message is filled from the requirement's args. The
 * sender-agreement message becomes tappable, opening a URL also read from the args. A light/dark
 * preview builds a state holding all four handled keys.
 */
package com.quasavio.ee.us_token.ui.transfer

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R as CoreUiR
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.dialog.ForusAlertDialogMessage
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.util.asAnnotatedString
import com.quasavio.ee.core_ui.util.openUrlInBrowser
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirement
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirementKey
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirementsUiState
import com.quasavio.ee.us_token.R

@Composable
internal fun UsTokenTransferErrorAlert(state: UsTokenTransferRequirementsUiState) {
    ForusAlertDialog(
        imageResId = R.drawable.img_ustoken_transfer_error,
        title = stringResource(CoreUiR.string.tokens_transfer_error_alert_title),
        message = {
            state.requirements.forEachIndexed { index, requirement ->
                RequirementCell(requirement)
                // Spacers go only between rows, never after the last one. With four requirements,
                // lastIndex is 3, so spacers follow rows 0, 1 and 2. An empty list draws no rows
                // and no spacers.
                if (index < state.requirements.lastIndex) {
                    Spacer(Modifier.height(10.dp))
                }
            }
        },
        onPrimaryClick = state.onConfirmClick,
    )
}

@Composable
private fun RequirementCell(requirement: UsTokenTransferRequirement) {
    // Any key not matched below falls to the else branch and yields an empty string, so its row
    // still takes space but shows no text.
    val text = when (requirement.key) {
        UsTokenTransferRequirementKey.SenderTransferAgreementAccepted -> stringResource(
            id = CoreUiR.string.tokens_transfer_error_sender_transfer_agreement_not_accepted
        )

        UsTokenTransferRequirementKey.RecipientTransferAgreementAccepted -> stringResource(
            id = CoreUiR.string.tokens_transfer_error_recipient_transfer_agreement_not_accepted
        )

        UsTokenTransferRequirementKey.RecipientTokenAgreementAccepted -> stringResource(
            id = CoreUiR.string.tokens_transfer_error_recipient_token_agreement_not_accepted
        )

        UsTokenTransferRequirementKey.RecipientMinimalAmount -> {
            // A missing or null arg becomes an empty amount. A non-String value makes the cast
            // throw. The same amount is passed as both format arguments.
            val amount = requirement.args["recipient_minimal_account"] as String? ?: ""
            stringResource(
                id = CoreUiR.string.tokens_transfer_error_recipient_min_amount_requirement_not_fulfilled,
                amount, amount,
            )
        }

        else -> ""
    }
    // Only the sender-agreement row gets a clickable annotation; every other key uses the
    // plain-text branch.
    val isSenderAgreement =
        requirement.key == UsTokenTransferRequirementKey.SenderTransferAgreementAccepted
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (isSenderAgreement) {
            val context = LocalContext.current
            // A missing or null registry_url gives an empty url, which is still attached and
            // opened on click.
            val url = requirement.args["registry_url"] as String? ?: ""
            // The annotation is stored under tag "URL", the same tag the click handler queries, so
            // both strings must stay in step.
            val annotatedText = text.asAnnotatedString(
                link = "tokenregistry.example",
                tag = "URL",
                annotation = url,
            )
            // The click offset is checked for a "URL" annotation spanning it. Taps on text outside
            // the annotated range do nothing.
            ForusAlertDialogMessage(
                text = annotatedText,
                textAlign = TextAlign.Start,
                onClick = { offset ->
                    val annotation =
                        annotatedText.getStringAnnotations("URL", start = offset, end = offset)
                            .firstOrNull()
                    if (annotation != null) {
                        // The annotation found only gates the action. The URL opened is the
                        // captured url from args, not the annotation's own item.
                        context.openUrlInBrowser(url)
                    }
                },
            )
        } else {
            ForusAlertDialogMessage(
                text = text,
                textAlign = TextAlign.Start,
            )
        }
    }
}

/**
 * The preview renders in light and dark themes, with args only on the two keys whose messages read
 * them.
 */
@PreviewLightDark
@Composable
private fun UsTokenTransferErrorAlertPreview() {
    ForusTheme {
        UsTokenTransferErrorAlert(
            state = UsTokenTransferRequirementsUiState(
                requirements = listOf(
                    UsTokenTransferRequirement(
                        key = UsTokenTransferRequirementKey.SenderTransferAgreementAccepted,
                        args = mapOf("registry_url" to "https://tokenregistry.example/registry"),
                    ),
                    UsTokenTransferRequirement(
                        key = UsTokenTransferRequirementKey.RecipientTransferAgreementAccepted,
                    ),
                    UsTokenTransferRequirement(
                        key = UsTokenTransferRequirementKey.RecipientTokenAgreementAccepted,
                    ),
                    UsTokenTransferRequirement(
                        key = UsTokenTransferRequirementKey.RecipientMinimalAmount,
                        args = mapOf("recipient_minimal_account" to "5"),
                    ),
                ),
                onConfirmClick = {},
            )
        )
    }
}
