/*
 * Builds the pieces of a car details card in Compose: a photo area, a row of optional tags that
 * scrolls sideways, and a footer with location, car name, daily price and a book button. Photos
 * stacks an icon and the slider in a clipped grey box. TagsCell turns each non-null value into a
 * private Tag pill. FooterCell passes the caller's onBookClick to the button. The functions share
 * no state and need no call order.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.car_sharing.R
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.photo.PhotoSlider
import com.quasavio.ee.core_ui.theme.Primary
import com.quasavio.ee.core_ui.theme.ZombieGrey300
import com.quasavio.ee.core_ui.theme.ZombieGrey800

@Composable
fun Photos(urls: List<String>) {
    // The aspect ratio sets height to width divided by 1.895, so a 379dp wide box is 200dp tall.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.895f)
            .clip(RoundedCornerShape(12.dp))
            .background(ZombieGrey300),
        contentAlignment = Alignment.Center,
    ) {
        // Box draws its children in order, so this centred icon lies under PhotoSlider and shows
        // only where the slider draws nothing.
        Icon(
            painter = painterResource(id = R.drawable.ic_car_wide),
            contentDescription = null,
            modifier = Modifier.size(width = 126.dp, height = 40.dp),
            tint = ZombieGrey800,
        )
        PhotoSlider(photoUrls = urls)
    }
}

@Composable
fun TagsCell(
    modifier: Modifier,
    rating: String?,
    year: String?,
    gearbox: String?,
    fuelType: String?,
) {
    // The caller's modifier comes first, so its size and padding apply outside the scroll.
    // horizontalScroll lets tags run past the width instead of being squeezed.
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null argument drops its tag entirely rather than showing an empty pill. Tags keep the
        // fixed order of rating, year, gearbox and fuel type, and if all four are null the row is
        // empty.
        rating?.let {
            Tag(icon = painterResource(id = R.drawable.ic_star_12), text = it)
        }
        year?.let {
            // Passing a null icon makes Tag show the year as text only.
            Tag(icon = null, text = it)
        }
        gearbox?.let {
            Tag(icon = painterResource(id = R.drawable.ic_gearbox_type_16), text = it)
        }
        fuelType?.let {
            Tag(icon = painterResource(id = R.drawable.ic_fuel_type_16), text = it)
        }
    }
}

@Composable
private fun Tag(icon: Painter?, text: String) {
    // A 122dp radius is far more than half the pill's 24dp minimum height, so the ends are fully
    // round. The shadow and the background use the same shape, and padding comes last so it insets
    // the content inside the white pill.
    Row(
        modifier = Modifier
            .sizeIn(minHeight = 24.dp)
            .shadow(1.dp, RoundedCornerShape(size = 122.dp))
            .background(Color.White, RoundedCornerShape(size = 122.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon?.let {
            // Color.Unspecified keeps the drawable's own colours instead of tinting it.
            Icon(
                painter = it,
                contentDescription = null,
                tint = Color.Unspecified,
            )
        }
        Text(
            text = text,
            color = Color.Black,
            style = TypographyMaterial3.bodySmall.copy(
                lineHeight = 14.4.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}

@Composable
fun FooterCell(location: String, car: String, price: String, onBookClick: () -> Unit) {
    // The outer column spaces the title block 8dp from the price row, while the inner column keeps
    // location and car name 4dp apart.
    Column(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = location,
                color = ZombieGrey800,
                style = TypographyMaterial3.titleSmall,
            )
            Text(
                text = car,
                color = Primary,
                style = TypographyMaterial3.titleMedium3.copy(
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.Bold
                ),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = price,
                color = Primary,
                style = TypographyMaterial3.titleMedium3.copy(
                    fontSize = 26.sp,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.Bold,
                ),
            )
            // This string comes from the core_ui module's R, not this module's R, so the day
            // suffix lives in that module's resources.
            Text(
                text = stringResource(com.quasavio.ee.core_ui.R.string.car_sharing_home_details_rent_cost_length_denominator_day),
                color = ZombieGrey800,
                style = TypographyMaterial3.titleSmall
            )
            // A weight of 1f takes all the width the Row has left over, which pushes the book
            // button to the right end whatever the price text's length.
            Spacer(modifier = Modifier.weight(1f))
            // onBookClick is handed to the button unchanged, so booking logic stays with the
            // caller.
            ForusButton(
                onClick = onBookClick,
                shape = RoundedCornerShape(20.dp),
                contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
            ) {
                Text(
                    text = stringResource(R.string.car_sharing_home_details_btn_book),
                )
            }
        }
    }

}
