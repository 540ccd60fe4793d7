/*
 * Draws a back-arrow icon button that calls onClicked when tapped.
 */
package com.quasavio.ee.car_sharing.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quasavio.ee.car_sharing.R

@Composable
internal fun BackButton(onClicked: () -> Unit, modifier: Modifier = Modifier) {
    IconButton(
        onClick = onClicked,
        modifier = modifier.size(42.dp)
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_arrow_back),
            contentDescription = stringResource(id = R.string.back_button_content_description)
        )
    }
}
