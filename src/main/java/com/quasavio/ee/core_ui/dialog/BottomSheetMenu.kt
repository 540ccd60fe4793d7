/*
 * Lays out bottom sheet content: a column of menu rows with a full-width close button underneath,
 * plus a preview built from three sample items. Each row is told whether it is the last one, so
 * separators fall only between rows.
 */
package com.quasavio.ee.core_ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.button.MenuButton
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.core.presentation.menu.MenuItem

@Composable
fun BottomSheetMenu(
    items: List<MenuItem>,
    onCloseClick: () -> Unit
) {

    // Padding comes before background in the chain, so the 24dp vertical space sits outside the
    // white area. Inside, each MenuButton gets true for every index but lastIndex, so with three
    // items the flags are true, true, false.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 24.dp)
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        //Menu items & separator
        items.forEachIndexed { index, item ->
            MenuButton(item, index != items.lastIndex)
        }

        // The close button is shown even when items is empty. It only calls onCloseClick, so any
        // closing of the sheet is left to the caller.
        ForusButton(
            onClick = onCloseClick,
            modifier = Modifier
                .padding(start = 16.dp, top = 24.dp, end = 16.dp)
                .fillMaxWidth(),
            text = stringResource(R.string.form_button_close),
        )
    }
}

@Preview
@Composable
private fun BottomSheetMenuPreview() {
    // remember keeps one list instance across recompositions of the preview.
    val list = remember {
        listOf(
            MenuItem(
                id = "1",
                iconResId = R.drawable.ic_info_24,
                title = "Info"
            ),
            MenuItem(
                id = "1",
                iconResId = R.drawable.ic_forus_logo_32,
                title = "Acme"
            ),
            MenuItem(
                id = "1",
                iconResId = R.drawable.ic_email_24,
                title = "Email"
            )
        )
    }

    // The menu is wrapped in ForusTheme so the preview renders under the app theme.
    ForusTheme {

        // The close callback does nothing here.
        BottomSheetMenu(
            items = list,
            onCloseClick = { }
        )
    }

}
