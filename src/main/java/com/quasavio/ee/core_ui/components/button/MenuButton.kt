/*
 * Renders one full-width, clickable menu row from a MenuItem: an optional 24dp icon and a 20sp
 * title, both tinted primary, with a bottom divider chosen by the caller, plus a themed preview.
 */
package com.quasavio.ee.core_ui.components.button

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.divider.drawBottomDivider
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGreyA100
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.shared.core.presentation.menu.MenuItem

@Composable
fun MenuButton(
    item: MenuItem,
    drawDivider: Boolean
) {

    // Builds the divider modifier only when drawDivider is true; otherwise a plain Modifier is
    // chained, so then() adds nothing.
    val boxModifier = if (drawDivider) Modifier
        .drawBehind {
            // Gets 16dp start and end offsets and drawn behind the row's content.
            drawBottomDivider(
                color = ZombieGreyA100,
                endOffset = 16.dp,
                startOffset = 16.dp
            )
        } else Modifier

    // clickable and the divider come before the 44dp padding, so tap area and divider span the
    // whole row while only icon and text are inset; heightIn lets tall titles grow past 72dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .clickable(onClick = item.onClick)
            .then(boxModifier)
            .padding(horizontal = 44.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(
            16.dp
        )
    ) {

        //Icon
        if (item.iconResId != 0) {
            // Skipped when iconResId is 0, which is never a valid Android resource id; the title
            // then starts at the padding edge with no 16dp gap.
            Icon(
                modifier = Modifier.size(24.dp),
                painter = painterResource(item.iconResId),
                contentDescription = null,
                tint = primary
            )
        }

        //Text
        Text(
            text = item.title,
            style = TypographyMaterial3.titleMedium3.copy(fontSize = 20.sp),
            color = primary
        )
    }
}

@Preview
@Composable
private fun RowButtonPreview() {
    // remember keeps one MenuItem across preview recompositions.
    val item =
        remember { MenuItem("1", R.drawable.ic_email_24, "Email") }
    ForusTheme {
        // Passes true so the preview shows the divider.
        MenuButton(item, true)
    }
}
