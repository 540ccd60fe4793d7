/*
 * Renders a tip picker card with a title, a row of round amount buttons, a faded description and
 * an optional full-width confirm button, all read from a TipsUiState. TipsButtons routes each
 * button tap either to the caller's custom-amount callback or to the state's own onButtonClick.
 * When tips are disabled it passes no handler at all, so no button is clickable. TipsButton draws
 * each circle filled or outlined depending on whether its id matches the state's selected id.
 */
package com.quasavio.ee.trip.ui.tips

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.util.blockCard
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.trip.presentation.tips.TipsButtonUiState
import com.quasavio.ee.shared.trip.presentation.tips.TipsUiState
import com.quasavio.ee.trip.R

@Composable
fun TipsButtons(
    modifier: Modifier = Modifier,
    state: TipsUiState,
    onCustomAmountClick: (Float) -> Unit,
) {
    // Dim the whole section while tips are disabled
    val disabledModifier = if (state.disabled) Modifier.alpha(0.3f) else Modifier
    val sectionModifier = modifier
        .blockCard()
        .then(disabledModifier)

    Column(
        modifier = sectionModifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = state.title.getStringOrEmpty(),
            color = primary,
            style = TypographyMaterial3.titleMedium3.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Custom buttons send their current amount to onCustomAmountClick, which may be 0f if
            // none is set yet. Every other button sends its whole state to state.onButtonClick, so
            // the row never decides the selection itself.
            state.buttons.forEach { button ->
                val onButtonClick: ((TipsButtonUiState) -> Unit) = { clicked: TipsButtonUiState ->
                    if (clicked.isCustom) {
                        onCustomAmountClick(clicked.amount)
                    } else {
                        state.onButtonClick(clicked)
                    }
                }
                // Selection is a plain id comparison. If two buttons share an id, both draw as
                // selected. If selectedButtonId matches none, all are outlined.
                TipsButton(
                    modifier = Modifier,
                    state = button,
                    selected = state.selectedButtonId == button.id,
                    onClick = if (state.disabled) null else onButtonClick,
                )
            }
        }

        Text(
            text = state.description.getStringOrEmpty(),
            modifier = Modifier.alpha(0.5f),
            color = primary,
            style = MaterialTheme.typography.bodySmall,
        )

        // Visibility and enablement are separate flags, so the button can show but not respond.
        // Neither depends on state.disabled, which means the confirm button is not dimmed-blocked
        // like the tip buttons.
        if (state.confirmButtonVisible) {
            ConfirmButton(
                modifier = Modifier.padding(start = 6.dp, top = 20.dp, end = 6.dp),
                enabled = state.confirmButtonEnabled,
                onClick = state.onConfirmButtonClick,
            )
        }
    }
}

@Composable
private fun TipsButton(
    modifier: Modifier,
    state: TipsButtonUiState,
    selected: Boolean,
    onClick: ((value: TipsButtonUiState) -> Unit)?,
) {
    val shape = RoundedCornerShape(30.dp)

    // Exactly one of these two applies: unselected buttons get a 2dp primary outline, and selected
    // ones a primary fill with white text.
    val unselectedModifier =
        if (selected) Modifier else Modifier.border(2.dp, MaterialTheme.colors.primary, shape)
    val selectedModifier =
        if (selected) Modifier.background(MaterialTheme.colors.primary, shape) else Modifier

    val textColor = if (selected) Color.White else MaterialTheme.colors.primary

    // A null onClick adds no clickable modifier, so a disabled button has no ripple and no click
    // semantics. It is not just a no-op handler.
    val clickableModifier = onClick?.let { Modifier.clickable { it(state) } } ?: Modifier

    // A 60dp square clipped with 30dp corners gives a circle. Because clip comes before clickable,
    // the ripple stays inside that circle.
    val buttonModifier = modifier
        .size(60.dp)
        .clip(shape)
        .then(unselectedModifier)
        .then(selectedModifier)
        .then(clickableModifier)

    Row(
        modifier = buttonModifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The pencil shows only when a custom button's amount is exactly 0f. Once a custom amount
        // is set, its title text is shown instead, like the fixed buttons.
        if (state.isCustom && state.amount == 0f) {
            Icon(
                painter = painterResource(id = R.drawable.ic_pencil_16),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = textColor,
            )
        } else {
            Text(
                text = state.title.getStringOrEmpty(),
                color = textColor,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

@Composable
private fun ConfirmButton(modifier: Modifier, enabled: Boolean, onClick: () -> Unit) {
    // Width is forced to fill the parent, on top of the padding passed by TipsButtons. The label
    // comes from the core_ui string resources, not this module's R.
    ForusButton(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        text = stringResource(id = com.quasavio.ee.core_ui.R.string.tips_confirm_payment),
    )
}

@Composable
@Preview
private fun TipsButtonsPreview() {
    // The preview content comes from tipsButtonsPreview, wrapped in ForusTheme so the
    // MaterialTheme colors used above resolve.
    ForusTheme {
        tipsButtonsPreview()
    }
}
