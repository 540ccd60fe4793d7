/*
 * Supplies composables for the cars list view: the map toggle button label, a list of five
 * generated cars with no loading state and no-op callbacks, and that same list wrapped in a
 * Surface. Car ids run from "0" to "4". Each car gets five image links keyed by car index then
 * image index, so car 2, image 3 ends in "23".
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.button.ForusButtonText
import com.quasavio.ee.shared.car_sharing.presentation.home.CarListItem
import com.quasavio.ee.shared.core.util.uiTextRaw

/**
 * The label comes from the shared common string resources, so it is localized like the rest of the
 * app.
 */
internal val carsListViewButtonContent: @Composable RowScope.() -> Unit = {
    ForusButtonText(stringResource(id = R.string.common_view_map))
}

// Five sample cars with placeholder images
internal val carsListViewListContent: @Composable () -> Unit =  {
    CarsListView(
        cars = (0 until 5).map { index ->
            CarListItem(
                id = index.toString(),
                address = uiTextRaw("Tallinn, Mustamäe"),
                imageUrls = (0 until 5).map { "https://picsum.photos/758/400?random=$index$it" },
                carManufacturer = uiTextRaw("Land Rover"),
                carModel = uiTextRaw("Discovery"),
                engineType = uiTextRaw("Hybrid"),
                transmissionType = uiTextRaw("Automatic"),
                year = uiTextRaw("2023"),
                rating = uiTextRaw("4.5"),
                price = uiTextRaw("50€"),
                onBookClicked = {},
            )
        },
        isLoading = false,
        onDisplayMapClicked = {},
    )
}

/**
 * Surface draws a Material 3 background behind the list and sets its content colour.
 */
internal val carsListViewSurfaceContent: @Composable () -> Unit = { Surface { carsListViewListContent() } }
