/*
 * Shows the chosen payment method as a pill-shaped row, and the caller decides what a tap opens.
 * The name is resolved once and used twice: as the visible text and as the label passed to
 * PaymentMethodIcon. The icon uses that label for its content description and for its letter
 * badge.
 */
package com.quasavio.ee.payment.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.util.drawableResId
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel

/**
 * The selected payment method as a compact button: its icon, its name and a down arrow. While
 * disabled it is dimmed and takes no taps.
 */
@Composable
fun PaymentMethodButtonOld(
    state: PaymentMethodUiModel,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // The name resolves through the composition's Context. A name that cannot be resolved gives an
    // empty label, so the text is empty and the letter badge shows no letter.
    val name = state.name.getStringOrEmpty()
    // The order of the modifiers sets the behaviour. clip comes before clickable, so the ripple
    // stays inside the 20dp rounded shape. padding comes last, so the padded area is part of the
    // tap target. alpha dims the whole row, icon and arrow included.
    Row(
        modifier = modifier
            .heightIn(min = 40.dp)
            .clip(RoundedCornerShape(20.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .alpha(if (enabled) 1f else 0.5f)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // iconKey is a drawable name. A null key, or a name with no matching drawable, gives a
        // null id, and PaymentMethodIcon then draws the coloured letter badge.
        PaymentMethodIcon(
            icon = state.iconKey?.drawableResId,
            label = name,
            id = state.id,
        )
        Text(
            text = name,
            color = primary,
            style = TypographyMaterial3.titleMedium,
            maxLines = 1,
        )
        // The arrow is decorative and has no content description; the name next to it is the
        // readable text.
        Icon(
            modifier = Modifier.size(10.dp),
            painter = painterResource(id = R.drawable.ic_arrow_down_10),
            contentDescription = null,
            tint = primary,
        )
    }
}
