/*
 * Renders one taxi offer as a card from an OfferUiState, with no state of its own besides the
 * countdown animation. Layout runs top to bottom: a wide car photo, then an area holding an
 * optional countdown bar, the driver's round photo with language icons lifted over the photo's
 * lower edge, and a row of names, price and an accept button. The ETA label is drawn last in the
 * outer Box, so it sits over the top-left corner of the car photo. Values flow one way from the
 * state into the private cells. The only interaction is the button, which hands the state to its
 * own accept callback.
 */
package com.quasavio.ee.deal.presentation.offer

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import coil.compose.AsyncImage

import com.quasavio.ee.core_ui.theme.ZombieGrey300
import com.quasavio.ee.core_ui.theme.ZombieGrey700
import com.quasavio.ee.core_ui.theme.ZombieGrey800
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.core_ui.util.getString
import com.quasavio.ee.deal.R
import com.quasavio.ee.shared.deal.presentation.offer.OfferUiState
import com.quasavio.ee.shared.deal.presentation.offer.PriceDirection

@Composable
fun OfferCard(state: OfferUiState, modifier: Modifier = Modifier) {
    // Recomputed from the wall clock on every recomposition and clamped at 0, so an expired offer
    // gives 0 rather than a negative time; e.g. an expiry 10000 ms ahead gives 10000.
    val offerExpiresInMs =
        state.offerExpiresAt?.let { (it - System.currentTimeMillis()).coerceAtLeast(minimumValue = 0).toInt() }

    val offerDurationMs = state.offerDurationMs?.toInt()

    Card(modifier = modifier.fillMaxWidth(),) {
        Box(modifier = Modifier.background(MaterialTheme.colors.surface)) {
            Column(modifier = Modifier.fillMaxWidth(),) {
                CarPhoto(state.carPhotoUrl)
                Box {
                    // The bar needs both the remaining and the total time, so it is left out when
                    // either is null.
                    if (offerExpiresInMs != null && offerDurationMs != null) {
                        TimerCell(offerExpiresInMs, offerDurationMs, modifier = Modifier.fillMaxWidth())
                    }
                    // The negative offset lifts the 42dp photo 20dp up across the top edge of this
                    // area, and zIndex keeps it above the timer and row in this Box; 22dp stay
                    // inside, which the row's 24dp top padding clears.
                    DriverPhotoAndLanguagesCell(
                        state.driverPhotoUrl,
                        state.driverLanguages,
                        modifier = Modifier
                            .zIndex(3f)
                            .padding(horizontal = 16.dp)
                            .offset(y = (-20).dp),
                    )
                    Row(
                        modifier = Modifier
                            .padding(top = 24.dp, start = 16.dp, end = 16.dp, bottom = 16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weight 1f gives the names whatever width is left, so the price and
                        // button keep their natural size and a long company name is ellipsized.
                        DriverAndTaxiCompanyNameCell(
                            driverName = state.driverName,
                            companyName = state.taxiCompany ?: "",
                            modifier = Modifier.weight(1f)
                        )
                        Spacer(modifier = Modifier.width(width = 8.dp))
                        PriceCell(price = state.price ?: "", direction = state.priceAction)
                        Spacer(modifier = Modifier.width(16.dp))
                        // The callback receives the same state object that supplies it.
                        Button(onClick = { state.accept(state) }, shape = RoundedCornerShape(8.dp), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)) {
                            Icon(
                                Icons.Default.Check,
                                contentDescription = stringResource(R.string.libui_cd_apply),
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }
                }
            }
            // A null ETA emits nothing, so no empty label is drawn.
            val eta = state.eta?.getString()
            EtaCell(text = eta)
        }
    }
}

@Composable
private fun CarPhoto(url: String?) {
    // The placeholder icon is drawn first and the image on top hides it once loaded; with nothing
    // loaded the icon stays visible. The Box takes its height from the image's 2.39 ratio, e.g.
    // 360dp wide gives about 151dp tall.
    Box(modifier = Modifier.background(ZombieGrey300), contentAlignment = Alignment.Center) {
        Icon(
            painter = painterResource(R.drawable.ic_car_wide),
            contentDescription = "car placeholder",
            modifier = Modifier.size(126.dp, 40.dp),
            tint = ZombieGrey800
        )
        AsyncImage(
            model = url,
            contentDescription = "car photo",
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2.39f),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
private fun EtaCell(text: String?) {
    text?.let {
        Text(
            text = it,
            modifier = Modifier
                .padding(8.dp)
                .background(MaterialTheme.colors.surface, RoundedCornerShape(8.dp))
                .padding(horizontal = 8.dp, vertical = 4.dp),
            color = MaterialTheme.colors.onSurface,
            style = MaterialTheme.typography.subtitle1,
        )
    }
}

@Composable
private fun DriverPhotoAndLanguagesCell(photoUrl: String?, languageIcons: List<String>, modifier: Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // Clip comes before background so the grey fill is circular; the image inside the 42dp box
        // is cropped to that circle too.
        Box(
            modifier = Modifier
                .clip(CircleShape)
                .background(ZombieGrey300)
                .size(42.dp)
                .border(1.dp, Color.White, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_user_18_20),
                contentDescription = "driver photo placeholder",
                modifier = Modifier.size(18.dp, 20.dp),
                tint = ZombieGrey800
            )
            AsyncImage(
                model = photoUrl,
                contentDescription = "driver photo",
                modifier = Modifier.size(42.dp),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(modifier = Modifier.width(4.dp))
        // Codes for which getDrawableResId returns null are dropped silently. Each kept icon gets
        // its own 8dp spacer, so the first icon sits 4 + 8 = 12dp from the photo.
        languageIcons.mapNotNull { cdnLanguageIcon ->
            cdnLanguageIcon.getDrawableResId()
        }.forEach { languageIcon ->
            Spacer(modifier = Modifier.width(8.dp))
            Image(
                painter = painterResource(languageIcon),
                contentDescription = null,
                modifier = Modifier.clip(CircleShape).size(24.dp)
            )
        }
    }
}

@Composable
private fun TimerCell(leftMs: Int, totalMs: Int, modifier: Modifier = Modifier) {
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Starts at the remaining time seen at first composition; remember has no keys, so a later
        // leftMs does not reset it.
        var targetMs by remember { mutableStateOf(leftMs.toFloat()) }
        // A linear tween lasting leftMs moves the value at real-time speed, reaching 0 when the
        // offer expires. E.g. total 30000, left 12000: progress starts at 0.4 and drains to 0 over
        // 12 seconds.
        val animatedMs by animateFloatAsState(
            targetValue = targetMs,
            animationSpec = tween(durationMillis = leftMs, easing = LinearEasing)
        )
        // Runs once after the first composition; switching the target to 0 starts the animation
        // from leftMs.
        LaunchedEffect(Unit) {
            targetMs = 0F
        }
        // Progress is the animated remaining time divided by the full offer duration, so the bar
        // shows the share of time left.
        LinearProgressIndicator(
            progress = animatedMs / totalMs.toFloat(),
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp),
            color = MaterialTheme.colors.secondary,
            backgroundColor = ZombieGrey700,
        )
    }
}

@Composable
private fun DriverAndTaxiCompanyNameCell(modifier: Modifier, driverName: String?, companyName: String) {
    Column(modifier = modifier) {
        // The driver line is omitted when null, while the company line always takes one line, even
        // when empty.
        if (driverName != null) {
            Text(
                text = driverName,
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.body1,
            )
        }
        Text(
            text = companyName,
            color = MaterialTheme.colors.primary,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.body2,
        )
    }
}

@Composable
private fun PriceCell(price: String, direction: PriceDirection?) {
    // The arrow and its spacer appear only when a direction is known; the content description uses
    // the enum constant's name.
    if (direction != null) {
        Icon(
            painter = painterResource(
                when(direction) {
                    PriceDirection.Down -> R.drawable.ic_arrow_down_24
                    PriceDirection.Up -> R.drawable.ic_arrow_up_24
                }
            ),
            contentDescription = "price ${direction.name}",
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colors.secondary
        )
        Spacer(modifier = Modifier.width(4.dp))
    }
    // Only a rising price uses the secondary colour, matching the arrow tint; Down and null use
    // primary. The explicit 22sp overrides the h5 size.
    Text(
        text = price,
        color = if (direction == PriceDirection.Up) MaterialTheme.colors.secondary else MaterialTheme.colors.primary,
        fontSize = 22.sp,
        style = MaterialTheme.typography.h5
    )
}
