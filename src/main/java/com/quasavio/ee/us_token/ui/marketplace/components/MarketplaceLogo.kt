/*
 * Draws a left-aligned brand mark in two rows with a 3 dp gap between them: a fixed-size image on
 * top, and below it a marketplace icon beside the marketplace title. The caller's modifier goes
 * only on the outer column, so any size or padding passed in applies to both rows together.
 */
package com.quasavio.ee.us_token.ui.marketplace.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.us_token.R

@Composable
fun MarketplaceLogo(modifier: Modifier = Modifier) {
  Column(
      modifier = modifier,
      verticalArrangement = Arrangement.spacedBy(3.dp),
      horizontalAlignment = Alignment.Start) {
        // The image is forced to 120 by 23 dp, and its unspecified tint keeps its own colors
        // instead of the content color. Both icons pass a null description, so accessibility
        // services read only the title.
        Icon(
            painterResource(R.drawable.img_us_token),
            null,
            modifier = Modifier.size(120.dp, 23.dp),
            tint = Color.Unspecified)

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(11.dp)) {
              // The icon takes its tint from the imported primary constant, while the title below
              // takes its color from MaterialTheme.
              Icon(painterResource(R.drawable.ic_marketplace_24), null, tint = primary)

              Text(
                  text = stringResource(com.quasavio.ee.core_ui.R.string.marketplace_title),
                  color = MaterialTheme.colors.primary,
                  style = MaterialTheme.typography.labelLarge)
            }
      }
}

/**
 * Wrapping the logo in ForusTheme gives the title's MaterialTheme colors and typography their app
 * values.
 */
@Composable private fun PreviewMarketplaceLogo() = ForusTheme { MarketplaceLogo() }
