/*
 * Builds the pieces of a trip details screen in Jetpack Compose: an info card with date, route,
 * price, payment method, receipt action and driver section, a gradient token reward banner, a
 * five-star rating row and a favorite-driver toggle. Every composable here is stateless: it draws
 * only what the caller passes in and reports taps through callbacks, so the caller owns the
 * favorite flag and rating and must pass updated values back for the screen to change. InfoBlock
 * reuses AddressRow for each route stop and DriverFavoriteButton for its favorite action. The
 * preview wires them to locally remembered state to show that round trip.
 */
package com.quasavio.ee.trip.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.quasavio.ee.core_ui.R as CoreR
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.util.stringOrEmpty
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.plumInput
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.tokenLightPurple
import com.quasavio.ee.core_ui.theme.zombieGrey500
import com.quasavio.ee.core_ui.util.blockCard
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.trip.R
import com.quasavio.ee.trip.ui.payment.PaymentMethodButton

/**
 * Each nullable section is emitted only when its value is non-null, and the 16dp spacing applies
 * only between emitted children. The price row, divider and driver row are always emitted, even
 * when all of their inputs are null.
 */
@Composable
fun InfoBlock(
    date: String? = null,
    pickupAddress: String? = null,
    destinationAddress: String? = null,
    pickupTime: String? = null,
    destinationTime: String? = null,
    title: UiText?,
    price: String?,
    paymentMethodIconKey: String?,
    paymentMethodTitle: UiText?,
    showReceiptButton: Boolean = false,
    onReceiptClick: () -> Unit = {},
    showFavoriteButton: Boolean,
    driverPhotoUrl: String?,
    driverName: String?,
    driverFavorite: Boolean,
    showCallDriver: Boolean,
    hideCallDriverText: Boolean = false,
    onCallDriverClick: () -> Unit,
    onToggleFavorite: () -> Unit
) = Column(
    modifier = Modifier.blockCard(),
    verticalArrangement = Arrangement.spacedBy(16.dp),
    horizontalAlignment = Alignment.Start
) {
    // An empty but non-null date still emits a Text and takes up one spacing slot.
    date?.let {
        Text(
            text = date,
            style = TypographyMaterial3.titleMedium3.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            ),
            color = primary
        )
    }

    // The route column is skipped when both addresses are null, so it leaves no empty child with
    // its own gap. A time whose address is null is never shown.
    if (pickupAddress != null || destinationAddress != null) {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Pickup gets a primary-colored dot and the destination a secondary-colored one, which
            // tells the two stops apart.
            if (pickupAddress != null) {
                AddressRow(
                    iconColor = com.quasavio.ee.core_ui.theme.primary,
                    address = pickupAddress,
                    time = pickupTime
                )
            }

            if (destinationAddress != null) {
                AddressRow(
                    iconColor = com.quasavio.ee.core_ui.theme.secondary,
                    address = destinationAddress,
                    time = destinationTime
                )
            }
        }
    }

    // The title uses the same 20sp semibold style as the date.
    title?.let {
        Text(
            text = it.stringOrEmpty,
            style = TypographyMaterial3.titleMedium3.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            ),
            color = primary
        )
    }

    // This row is emitted even when price and payment title are both null. With SpaceBetween, a
    // single child sits at the start: price alone stays left, and a payment button alone also
    // moves to the left.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        price?.let {
            Text(
                text = price,
                style = MaterialTheme.typography.titleLarge,
                color = primary
            )
        }

        // The icon key is only used when a payment title exists. Without onClick or arrow the
        // button is display-only here.
        paymentMethodTitle?.let { title ->
            PaymentMethodButton(
                iconKey = paymentMethodIconKey,
                name = title,
                showArrow = false
            )
        }
    }

    // The whole row is the tap target and is pushed to the card's end edge. The icon has no
    // content description, so the text carries the meaning for accessibility.
    if (showReceiptButton) {
        Row(
            modifier = Modifier
                .align(Alignment.End)
                .clickable(onClick = onReceiptClick),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_email_download_16),
                contentDescription = null
            )

            Text(
                text = stringResource(CoreR.string.trip_details_btn_send_receipt_to_mail),
                style = MaterialTheme.typography.titleMedium,
                color = primary
            )
        }
    }

    Divider(color = zombieGrey500)

    // driver info
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // When the URL is null, no photo slot is reserved, and the name starts at the row's left
        // edge.
        if (driverPhotoUrl != null) {
            AsyncImage(
                model = driverPhotoUrl,
                contentDescription = "driver",
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }

        // The name and the spacer below both have weight 1f, so they split the leftover width
        // equally. For example, 200dp left over gives the name 100dp, and a longer name wraps
        // instead of pushing out the call control.
        if (driverName != null) {
            Text(
                text = driverName,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                color = primary
            )
        }

        // When the name is null, this spacer takes all the remaining width and pushes the call
        // control to the end of the row.
        Spacer(modifier = Modifier.weight(1f))

        // The compact variant is a 44dp circle. Padding is applied after clickable, so the whole
        // circle responds to taps while the icon gets 44 − 2×14 = 16dp. The unspecified tint keeps
        // the drawable's own colors.
        if (showCallDriver && hideCallDriverText) {
            Icon(
                painter = painterResource(R.drawable.ic_call_16),
                contentDescription = "call",
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(plumInput, CircleShape)
                    .clickable(onClick = onCallDriverClick)
                    .padding(14.dp),
                tint = Color.Unspecified
            )
        } else if (showCallDriver) {
            // hideCallDriverText is false here, so the labeled button is shown. When
            // showCallDriver is false, neither variant appears.
            com.quasavio.ee.core_ui.components.button.SecondaryButton(
                text = stringResource(CoreR.string.call_to_driver),
                leadingIconId = R.drawable.ic_call_16,
                onClick = onCallDriverClick
            )
        }
    }

    // driver favorite button
    if (showFavoriteButton) {
        // The favorite button is centered under the driver row. Its label and icon follow
        // driverFavorite, which the caller must update in onToggleFavorite.
        DriverFavoriteButton(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            driverFavorite = driverFavorite,
            onToggleFavorite = onToggleFavorite
        )
    }
}

/**
 * The dot is a fixed 8dp and the time keeps its natural width. The address has weight 1f, so it
 * takes the rest of the row and wraps rather than squeezing the time.
 */
@Composable
private fun AddressRow(
    iconColor: Color,
    address: String,
    time: String?
) = Row(
    modifier = Modifier.fillMaxWidth(),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(4.dp)
) {
    Box(
        modifier = Modifier
            .size(8.dp)
            .background(iconColor, shape = CircleShape)
    )

    Text(
        text = address,
        modifier = Modifier.weight(1f),
        style = MaterialTheme.typography.titleMedium,
        color = primary
    )

    time?.let {
        Text(
            text = it,
            style = MaterialTheme.typography.titleMedium,
            color = primary
        )
    }
}

/**
 * The clip comes before the background, so the purple-to-primary gradient is drawn inside the 20dp
 * rounded corners. tokensAmount is shown exactly as given, so the caller must format it.
 */
@Composable
fun TokensBlock(tokensAmount: String) = Row(
    modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(20.dp))
        .background(
            brush = Brush.linearGradient(listOf(tokenLightPurple, primary))
        ),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.Top
) {
    // align(Bottom) overrides the row's Top alignment for this illustration, so it sits on the
    // banner's bottom edge while the text column is centered vertically.
    Icon(
        painter = painterResource(R.drawable.ic_token_tada),
        contentDescription = null,
        modifier = Modifier
            .size(width = 113.dp, height = 104.dp)
            .align(Alignment.Bottom),
        tint = Color.Unspecified
    )

    // End alignment right-aligns the title, amount and label against each other.
    Column(
        modifier = Modifier
            .padding(vertical = 16.dp, horizontal = 24.dp)
            .align(Alignment.CenterVertically),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End
    ) {
        Text(
            text = stringResource(CoreR.string.trip_details_earned_tokens_title),
            style = TypographyMaterial3.titleMedium3.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            ),
            color = Color.White
        )

        Text(
            text = tokensAmount,
            modifier = Modifier.padding(top = 12.dp),
            style = MaterialTheme.typography.titleLarge.copy(
                fontSize = 30.sp,
                lineHeight = 40.sp
            ),
            color = Color.White
        )

        Text(
            text = stringResource(CoreR.string.trip_details_earned_tokens_label),
            style = MaterialTheme.typography.titleMedium,
            color = Color.White
        )
    }
}

/**
 * The title switches between a "rate this finished trip" string and a details string, depending on
 * whether rating is allowed. The block never stores the tapped value: the caller must feed it back
 * through rating.
 */
@Composable
fun RatingBlock(
    rating: Int,
    rateAllowed: Boolean,
    onRate: (rating: Int) -> Unit
) = Column(
    modifier = Modifier.blockCard(),
    verticalArrangement = Arrangement.spacedBy(16.dp),
    horizontalAlignment = Alignment.Start
) {
    Text(
        text = stringResource(
            if (rateAllowed) CoreR.string.trip_finished_rating_title
            else CoreR.string.trip_details_rating_title
        ),
        style = TypographyMaterial3.titleMedium3.copy(
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold
        ),
        color = primary
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Stars are indexed 0 to 4, and a star is filled when rating > index. For example, rating
        // 3 fills indices 0, 1 and 2. A rating of 0 or below fills none, and 5 or more fills all.
        repeat(5) { index ->
            Icon(
                painter = painterResource(
                    if (rating > index) R.drawable.ic_star_fill_24
                    else R.drawable.ic_star_24
                ),
                contentDescription = "star_${index}",
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .then(
                        if (rateAllowed) Modifier.clickable {
                            // The 1-based star number is reported, so tapping the third star sends
                            // 3. Clip comes before clickable, so the ripple is circular. Padding
                            // comes after, so the full 36dp is tappable around a 24dp icon.
                            onRate(index + 1)
                        } else Modifier
                    )
                    .padding(6.dp),
                tint = Color.Unspecified
            )
        }
    }
}

/**
 * The button never flips its own state. It swaps between the remove and add strings and between
 * the filled and outline heart from driverFavorite alone.
 */
@Composable
fun DriverFavoriteButton(
    modifier: Modifier = Modifier,
    driverFavorite: Boolean,
    onToggleFavorite: () -> Unit
) = com.quasavio.ee.core_ui.components.button.SecondaryButton(
    modifier = modifier,
    text = stringResource(
        if (driverFavorite) CoreR.string.trip_details_remove_driver_from_favorites
        else CoreR.string.trip_details_add_driver_to_favorites
    ),
    leadingIconId = if (driverFavorite) R.drawable.ic_heart_fill_16 else R.drawable.ic_heart_16,
    onClick = onToggleFavorite
)

/**
 * Runs the components against local state so their callbacks visibly change the preview.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun ComponentsPreview() = ForusTheme {
    // Toggled by the info card's favorite button, which makes the label and icon flip on each tap.
    var driverFavorite by remember { mutableStateOf(false) }
    // Starts at 0, so every star begins empty.
    var rating by remember { mutableIntStateOf(0) }
    // Shared by both rating blocks, so changing it switches the title and clickability of both at
    // once.
    var rateAllowed by remember { mutableStateOf(true) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // title is null and showReceiptButton and hideCallDriverText keep their false defaults.
        // The card therefore shows the date and route, no receipt row, and the labeled call
        // button.
        InfoBlock(
            date = "29 Aug, Fri 7:55 pm",
            pickupAddress = "Example Street 11, Example City",
            destinationAddress = "Example Street 11, Example City",
            pickupTime = "7:52 pm",
            destinationTime = "8:14 pm",
            title = null,
            price = "€ 23.14",
            paymentMethodIconKey = "credit-card",
            paymentMethodTitle = "Card ending in 1234".uiTextRaw(),
            showFavoriteButton = true,
            driverName = "Jane Doe",
            driverPhotoUrl = "https://images.example/profile_photo/1.jpg",
            showCallDriver = true,
            driverFavorite = driverFavorite,
            onCallDriverClick = {},
            onToggleFavorite = { driverFavorite = !driverFavorite }
        )

        // Receives an already formatted string, since TokensBlock does not format the amount.
        TokensBlock(tokensAmount = "30 tokens")

        // Tapping a star stores the tapped number, which refills the stars up to that position.
        RatingBlock(
            rating = rating,
            onRate = { rating = it },
            rateAllowed = rateAllowed
        )

        // preview for rating on finished trip
        RatingBlock(
            rating = 4,
            rateAllowed = rateAllowed,
            onRate = { rateAllowed = !rateAllowed }
        )
    }
}
