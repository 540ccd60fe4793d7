/*
 * Shows the promo screen as one full-height column: an app bar, a horizontal campaign list that
 * takes the spare height, the code field and the apply button. The screen holds no state of its
 * own. It reads PromoUiState and TextFieldUiState, and it acts only through the lambdas those
 * states carry: item.activate for a campaign card and applyPromoCode for the button. The isLoading
 * flag decides both the placeholders and whether the button is enabled.
 */
package com.quasavio.ee.feature.promo.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.promo.presentation.PromoUiState

/**
 * The campaigns in a horizontal list (two shimmer cards while loading, one empty card when there
 * are none), then the promo code field and its apply button. Tapping a campaign that is neither
 * active nor expired activates it.
 */
@Composable
fun PromoScreen(
    uiState: PromoUiState,
    promoCodeTextFieldState: TextFieldUiState,
    onNavigateUp: () -> Unit
) {
    // imePadding lifts the whole column above the keyboard. The field and the button stay in view
    // while the user types, and the weighted list shrinks to make room.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
    ) {
        ForusTopAppBar(
            navigationIcon = R.drawable.ic_back_24,
            title = stringResource(R.string.promo_title),
            onNavigationIconClick = onNavigateUp
        )

        // weight(1f) gives the list whatever height the bar, the field, the button and the spacers
        // leave over.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            when {
                // Shimmers show only on a load with nothing to show yet. A reload that already has
                // items keeps its cards, so with isLoading true and two items the items branch
                // runs.
                uiState.isLoading && uiState.items.isEmpty() -> {
                    item(content = firstShimmerPlaceholder)
                    item(content = secondShimmerPlaceholder)
                }
                // Here loading has finished and there are no campaigns.
                uiState.items.isEmpty() -> item(content = emptyPromoItem)
                else -> items(uiState.items, key = { it.id }) { item ->
                    PromoCard(
                        state = item,
                        modifier = Modifier.clickable(enabled = !item.isActive && !item.isExpired) {
                            // The clickable is disabled for active or expired cards, so activate
                            // is only reached for a campaign that can still be switched on.
                            item.activate()
                        }
                    )
                }
            }
        }

        ForusTextField(
            state = promoCodeTextFieldState,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The button is disabled while isLoading is true, so no tap reaches applyPromoCode during
        // a load. That same flag also drives the shimmer placeholders above.
        ForusButton(
            onClick = uiState.applyPromoCode,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            enabled = !uiState.isLoading,
            text = stringResource(R.string.promo_apply_code_button)
        )

        Spacer(modifier = Modifier.height(24.dp))
    }
}
