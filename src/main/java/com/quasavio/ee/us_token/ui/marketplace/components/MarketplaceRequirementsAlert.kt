/*
 * Turns a MarketplaceRequirementsAlertState into a ForusAlertDialog by mapping the state's keys to
 * a drawable and strings. Each requirement becomes a row in the message slot, and the primary
 * click goes straight to the state's callback.
 */
package com.quasavio.ee.us_token.ui.marketplace.components

import androidx.compose.runtime.Composable
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceRequirementsAlertState
import com.quasavio.ee.us_token.ui.components.AlertRequirementCell

@Composable
fun MarketplaceRequirementsAlert(state: MarketplaceRequirementsAlertState) {
  // Requirements are drawn in list order, and an empty list leaves the message blank. When the
  // "link_text" or "link_value" key is absent from args, the cast yields null, but a value that is
  // not a String throws.
  ForusAlertDialog(
      imageResId = state.imageKey.getDrawableResId(),
      title = state.title.getStringOrEmpty(),
      primaryButtonText = state.primaryButtonText.getStringOrEmpty(),
      onPrimaryClick = state.onPrimaryClicked,
      message = {
        state.requirements.forEach { item ->
          AlertRequirementCell(
              text = item.text.getStringOrEmpty(),
              linkText = item.args["link_text"] as String?,
              linkValue = item.args["link_value"] as String?,
              false)
        }
      })
}
