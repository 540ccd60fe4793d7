/*
 * Builds an alert dialog that lists the requirements for a token transfer, with one cell per
 * requirement in list order, and passes the OK button straight to the caller's callback. Each cell
 * turns its requirement key into a localized sentence and fills in any amount from the
 * requirement's args map. Only the sender-registration requirement gets link text, while the link
 * value is read from the "registry_url" arg for every requirement.
 */
package com.quasavio.ee.us_token.ui.transfer

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirement
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirementKey
import com.quasavio.ee.us_token.ui.components.AlertRequirementCell
import com.quasavio.ee.us_token.R as UsTokenR

@Composable
fun UsTokenTransferRequirementsAlert(requirements: List<UsTokenTransferRequirement>, onOkClick: () -> Unit) {
    ForusAlertDialog(
        imageResId = UsTokenR.drawable.img_ustoken_transfer_req,
        title = stringResource(R.string.tokens_transfer_req_alert_title),
        onPrimaryClick = onOkClick,
        message = {
            requirements.forEach { RequirementCell(it) }
        },
    )
}

@Composable
private fun RequirementCell(requirement: UsTokenTransferRequirement) {
    // Keys not matched here fall to the else branch and give an empty description, so such a
    // requirement still adds a cell, just with blank text.
    val description = when (requirement.key) {
        UsTokenTransferRequirementKey.SenderAccountRegistered ->  stringResource(R.string.tokens_transfer_req_register_registry_account)
        UsTokenTransferRequirementKey.SenderMinimalAmount -> {
            // A missing arg falls back to "", so the sentence is shown with an empty amount. A
            // value that is present but not a String makes the cast throw.
            val amount = requirement.args["sender_minimal_account"] as String? ?: ""
            stringResource(R.string.tokens_transfer_req_sender_min_amount, amount)
        }

        UsTokenTransferRequirementKey.RecipientMinimalAmount -> {
            val amount = requirement.args["recipient_minimal_account"] as String? ?: ""
            stringResource(R.string.tokens_transfer_req_recipient_min_amount, amount)
        }

        else -> ""
    }

    // linkText is null for every key except SenderAccountRegistered, so the other cells get no
    // link text even when "registry_url" is set.
    AlertRequirementCell(
        text = description,
        linkText = requirement.takeIf { it.key == UsTokenTransferRequirementKey.SenderAccountRegistered }?.let { "koos.io" },
        linkValue = requirement.args["registry_url"] as String?,
    )
}

@Preview(showSystemUi = true)
@Composable
fun UsTokenTransferRequirementsAlertPreview() {
    ForusTheme {
        // An empty list shows the dialog with its image and title but no requirement cells.
        UsTokenTransferRequirementsAlert(
            requirements = emptyList(),
            onOkClick = {},
        )
    }
}
