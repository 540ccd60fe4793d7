/*
 * Renders the details bottom sheet for a single CarListItem as a vertical column: a small drag
 * handle at the top, a photo area with a tag overlay in the middle, and a footer at the bottom.
 * The footer shows location, car name and price, and has a book action. Each text value comes from
 * the item's UI text fields. A preview builds a sample item and shows the sheet inside the app
 * theme.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.zombieGrey600
import com.quasavio.ee.core_ui.util.getString
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.car_sharing.presentation.home.CarListItem
import com.quasavio.ee.shared.core.util.uiTextRaw

@Composable
fun CarDetailsBottomSheetContent(
    car: CarListItem,
    modifier: Modifier = Modifier
) {
    // SpaceBetween pins the handle to the top and the footer to the bottom, with the photo box
    // between them. Because of fillMaxSize, the parent's height sets the gaps.
    Column(
        modifier = modifier
            .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 16.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // Drag handle: a 32 by 2 dp pill. RoundedCornerShape(100) means 100 percent corners, so
        // both ends are fully round.
        Surface(
            modifier = Modifier
                .padding(top = 8.dp)
                .align(Alignment.CenterHorizontally),
            shape = RoundedCornerShape(100),
            color = zombieGrey600,
        ) {
            Spacer(
                modifier = Modifier
                    .height(2.dp)
                    .width(32.dp),
            )
        }
        // Box stacks its children, and TagsCell is drawn after Photos, so the tags overlay the
        // photos' top-start corner.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier,
        ) {
            Photos(car.imageUrls)
            TagsCell(
                modifier = Modifier.padding(8.dp),
                rating = car.rating.getString(),
                year = car.year?.getString(),
                gearbox = car.transmissionType.getString(),
                fuelType = car.engineType.getString(),
            )
        }
        // The car name joins manufacturer and model with one space. The click callback is passed
        // on unchanged from the item, so the booking behaviour belongs to whoever built the
        // CarListItem.
        FooterCell(
            location = car.address.getStringOrEmpty(),
            car = "${car.carManufacturer.getStringOrEmpty()} ${car.carModel.getStringOrEmpty()}",
            price = car.price.getStringOrEmpty(),
            onBookClick = car.onBookClicked,
        )
    }
}

@Preview
@Composable
fun PreviewCarSharingHomeScreenCarDetailsBottomSheetContent() {
    // remember keeps the same sample item across recompositions of the preview.
    val car = remember {
        CarListItem(
            "1",
            uiTextRaw("Tallinn, Mustam\u00e4e"),
            List(5) { "https://picsum.photos/758/400?random=1" },
            uiTextRaw("Land Rover"),
            uiTextRaw("Discovery"),
            uiTextRaw("Hybrid"),
            uiTextRaw("Automatic"),
            uiTextRaw("2023"),
            uiTextRaw("4.5"),
            uiTextRaw("50\u20ac"),
            {},
        )
    }
    ForusTheme {
        Surface {
            // The fixed 370 dp height gives the fillMaxSize column a bounded size, so SpaceBetween
            // has a real gap to spread.
            CarDetailsBottomSheetContent(car, Modifier.height(370.dp))
        }
    }
}
