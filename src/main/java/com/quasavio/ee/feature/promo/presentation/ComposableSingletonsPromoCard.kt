/*
 * Defines the body of the empty promo card as a top-level composable lambda on ColumnScope: a
 * piggy-bank image, a spacer, a centred title and a centred description. Because the lambda is
 * stored in a single val, every caller shares the same instance.
 */
package com.quasavio.ee.feature.promo.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quasavio.ee.R
import com.quasavio.ee.core_ui.theme.primary400

/**
 * This must run inside a Column. The items stack in order: a 166 dp image, a 20 dp gap, a
 * primary-coloured h5 title set to 22 sp, and a normal-weight body1 description in primary400.
 */
internal val emptyPromoCardContent: @Composable ColumnScope.() -> Unit = {
    Image(
        painterResource(R.drawable.img_piggy_bank),
        "empty",
        Modifier.size(166.dp)
    )
    Spacer(Modifier.height(20.dp))
    Text(
        stringResource(com.quasavio.ee.core_ui.R.string.promo_title),
        color = MaterialTheme.colors.primary,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.h5.copy(fontSize = 22.sp)
    )
    Text(
        stringResource(com.quasavio.ee.core_ui.R.string.promo_empty_description),
        color = primary400,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Normal)
    )
}
