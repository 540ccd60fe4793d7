package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.progress.IndeterminateCircularProgressIndicator
import com.quasavio.ee.core_ui.util.getString
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.car_sharing.presentation.home.CarListItem

/**
 * The List display mode: one card per car, built from the same cells as the details sheet, with a
 * view-map button floating over the bottom of the list and a spinner over it while loading.
 */
@Composable
fun CarsListView(
    modifier: Modifier = Modifier,
    cars: List<CarListItem>,
    isLoading: Boolean,
    onDisplayMapClicked: () -> Unit,
) {
    Box(modifier = modifier.fillMaxWidth()) {
        // The bottom content padding lets the last card scroll clear of the floating button.
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            items(cars) { car -> CarsListItem(car) }
        }

        if (isLoading) {
            IndeterminateCircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }

        ForusButton(
            onClick = onDisplayMapClicked,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 24.dp),
            content = carsListViewButtonContent,
        )
    }
}

@Composable
private fun CarsListItem(car: CarListItem) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Tags drawn over the top-start corner of the photos, as in CarDetailsBottomSheetContent.
        Box(contentAlignment = Alignment.TopStart) {
            Photos(car.imageUrls)
            TagsCell(
                modifier = Modifier.padding(8.dp),
                rating = car.rating.getString(),
                year = car.year?.getString(),
                gearbox = car.transmissionType.getString(),
                fuelType = car.engineType.getString(),
            )
        }
        FooterCell(
            location = car.address.getStringOrEmpty(),
            car = "${car.carManufacturer.getStringOrEmpty()} ${car.carModel.getStringOrEmpty()}",
            price = car.price.getStringOrEmpty(),
            onBookClick = car.onBookClicked,
        )
    }
}
