package com.quasavio.ee.deal.presentation.offer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quasavio.ee.core_ui.R

// Label of the button that accepts an offer.
internal val acceptButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.deal_offer_accept_title),
        color = MaterialTheme.colors.onPrimary,
        maxLines = 1,
        style = MaterialTheme.typography.button
    )
}
