/*
 * Renders a car summary row for an active trip, with an optional circular photo, the car
 * description taking the leftover width and an optional bold ETA at the far end. A preview shows
 * it with sample data.
 */
package com.quasavio.ee.trip.ui.active_trip

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.quasavio.ee.core_ui.extensions.headlineSmall
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripShortInfoUiState

@Composable
fun ActiveTripCarInfo(
    modifier: Modifier = Modifier,
    carInfo: String,
    carPhotoUrl: String? = null,
    eta: String? = null
) {
    // Children are spaced 10dp apart and centered vertically, so the texts line up with the middle
    // of the 64dp photo.
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // No image slot is emitted when the URL is null, so the description starts at the row's
        // leading edge.
        carPhotoUrl?.let {
            AsyncImage(
                model = it,
                contentDescription = "car photo",
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }
        // A weight of 1 makes the description fill whatever width the photo and ETA leave, which
        // pushes the ETA to the end.
        Text(
            carInfo,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            color = primary
        )
        eta?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.headlineSmall
                    .copy(fontWeight = FontWeight.Bold),
                color = primary
            )
        }
    }
}

@Preview
@Composable
private fun ActiveTripShortInfoViewPreview() = ForusTheme {

    // Remembered so the sample state is built once and reused across recompositions.
    val tripShortInfo = remember {
        ActiveTripShortInfoUiState("Example Cab", "145FXM", null)
    }

    ActiveTripCarInfo(
        carInfo = tripShortInfo.carInfo,
        carPhotoUrl = tripShortInfo.carPhotoUrl,
        eta = "5 min"
    )
}
