/*
 * Holds reusable content for the order contacts button: a message icon, an 8 dp gap, then a
 * localized label.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.components.button.ForusButtonIcon
import com.quasavio.ee.core_ui.components.button.ForusButtonText

/**
 * Typed as a RowScope lambda so it can fill a button's row content slot; the icon and the label
 * come from different modules' resources.
 */
internal val MarketplaceOrderContactsButtonContent: @Composable RowScope.() -> Unit = {
    ForusButtonIcon(com.quasavio.ee.us_token.R.drawable.ic_message_24)
    Spacer(Modifier.width(8.dp))
    ForusButtonText(stringResource(com.quasavio.ee.core_ui.R.string.marketplace_order_contacts_button))
}
