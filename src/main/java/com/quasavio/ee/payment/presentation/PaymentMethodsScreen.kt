/*
 * Renders the full-screen payment methods page from a PaymentMethodsUiState. A Scaffold with a
 * grey background holds a Box in which the scrollable PaymentMethodsList is laid out first and the
 * TopAppBar second. Item taps go to the state's own handler, while back navigation and adding a
 * card go to the callbacks the caller passes in.
 */
package com.quasavio.ee.payment.presentation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiState

@Composable
fun PaymentMethodsScreen(
    state: PaymentMethodsUiState,
    onNavigateUp: () -> Unit,
    onNavigateToAddCreditCard: () -> Unit,
) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = ZombieGrey100
    ) { innerPadding ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)) {
            // The 60dp top padding starts the list below the app bar that is drawn over it. No
            // option menu callback is passed here, unlike in the bottom sheet.
            PaymentMethodsList(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(start = 8.dp, top = 60.dp, end = 8.dp, bottom = 0.dp),
                items = state.items,
                addCreditCardAllowed = state.isAddCreditCardAllowed,
                credits = state.credits,
                onClick = state.onItemClick,
                onAddCreditCardClick = onNavigateToAddCreditCard,
                contentPadding = PaddingValues(10.dp, 20.dp)
            )
            // Because it is declared last in the Box, the bar is drawn above the list content that
            // scrolls beneath it.
            TopAppBar(title = stringResource(R.string.nav_drawer_item_payments), onNavigationIconClick = onNavigateUp)
        }
    }
}
