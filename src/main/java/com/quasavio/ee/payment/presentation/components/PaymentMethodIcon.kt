/*
 * Draws one payment-method icon in one of two ways, chosen by whether a resolved drawable id is
 * given. The caller turns the method's icon name into that id; this function does no lookup.
 */
package com.quasavio.ee.payment.presentation.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quasavio.ee.core_ui.icon.ColorIcon
import java.util.Locale

/**
 * A payment method's drawable or, when there is none, a circle with the label's first letter. The
 * circle's colour is keyed by [id], so the same method keeps the same colour.
 */
@Composable
fun PaymentMethodIcon(
    @DrawableRes icon: Int?,
    label: String,
    id: String,
    modifier: Modifier = Modifier,
) {
    // A drawable keeps its own size unless the caller's modifier sets one. Only the letter badge
    // is fixed at 24dp.
    if (icon != null) {
        Image(
            painter = painterResource(id = icon),
            contentDescription = label,
            modifier = modifier,
        )
    } else {
        // The badge colour comes from the method id, not from the label, so two methods with the
        // same name can differ in colour.
        Box(
            modifier = modifier
                .size(24.dp)
                .background(ColorIcon.colorForKey(id), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // take(1) on an empty label gives an empty string, so the badge is then a bare circle.
            // The letter is uppercased with the device's default locale.
            Text(
                text = label.take(1).uppercase(Locale.getDefault()),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}
