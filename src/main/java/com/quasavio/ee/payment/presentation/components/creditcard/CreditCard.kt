/*
 * Lays out a card-shaped form from caller-supplied slots: a top row with the name and the icon,
 * the number beneath it, and a bottom row with expiry and CVC at opposite edges. The public
 * composable draws the card surface and arranges the rows. Each label/field pair goes through the
 * private helper, which stacks them and gives each its own text style through ProvideTextStyle.
 * Unset styling comes from CreditCardDefaults.
 */
package com.quasavio.ee.payment.presentation.components.creditcard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CreditCard(
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
    numberLabel: @Composable () -> Unit,
    numberField: @Composable () -> Unit,
    nameLabel: @Composable () -> Unit,
    nameField: @Composable () -> Unit,
    expiryLabel: @Composable () -> Unit,
    expiryField: @Composable () -> Unit,
    cvcLabel: @Composable () -> Unit,
    cvcField: @Composable () -> Unit,
    verticalSpacing: Dp = CreditCardDefaults.verticalSpacing,
    labelTextStyle: TextStyle = CreditCardDefaults.labelTextStyle,
    primaryTextStyle: TextStyle = CreditCardDefaults.primaryTextStyle,
    secondaryTextStyle: TextStyle = CreditCardDefaults.secondaryTextStyle,
    backgroundBrush: Brush = CreditCardDefaults.frontBackgroundBrush,
    shape: Shape = CreditCardDefaults.shape,
    contentPadding: PaddingValues = CreditCardDefaults.contentPadding
) {
    // background draws the brush inside the shape, clip then bounds the padded content to it, and
    // padding comes last so slots sit inset within the clipped area. The minimum height lets the
    // card grow with its content but never shrink below the default.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = CreditCardDefaults.minHeight)
            .background(backgroundBrush, shape)
            .clip(shape)
            .padding(contentPadding),
        verticalArrangement = Arrangement.spacedBy(verticalSpacing)
    ) {
        Row(
            verticalAlignment = Alignment.Bottom,
        ) {
            // weight(1f) gives the name block whatever width is left after the spacer and icon are
            // measured, so a long name cannot push the icon off the card.
            FieldBlock(
                modifier = Modifier.weight(1f),
                label = nameLabel,
                field = nameField,
                fieldWidth = Dp.Unspecified,
                labelTextStyle = labelTextStyle,
                fieldTextStyle = secondaryTextStyle
            )

            // Fixed gap that keeps the name column at least 70dp away from the icon.
            Spacer(modifier = Modifier.width(70.dp))

            // Icon
            icon()
        }

        // Only the number uses primaryTextStyle; with an unspecified width it takes its natural
        // width in the column.
        FieldBlock(
            label = numberLabel,
            field = numberField,
            fieldWidth = Dp.Unspecified,
            labelTextStyle = labelTextStyle,
            fieldTextStyle = primaryTextStyle
        )

        // fillMaxWidth plus SpaceBetween pins expiry to the start edge and CVC to the end edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            // Both bottom blocks get the same fixed 81dp, so their fields line up the same way
            // whatever text they hold.
            FieldBlock(
                label = expiryLabel,
                field = expiryField,
                fieldWidth = 81.dp,
                labelTextStyle = labelTextStyle,
                fieldTextStyle = secondaryTextStyle
            )

            FieldBlock(
                label = cvcLabel,
                field = cvcField,
                fieldWidth = 81.dp,
                labelTextStyle = labelTextStyle,
                fieldTextStyle = secondaryTextStyle
            )
        }
    }
}

/**
 * Stacks a label above its field, top-start aligned; the caller's modifier, such as a weight,
 * applies to the whole stack.
 */
@Composable
private fun FieldBlock(
    modifier: Modifier = Modifier,
    label: @Composable () -> Unit,
    field: @Composable () -> Unit,
    fieldWidth: Dp = Dp.Unspecified,
    labelTextStyle: TextStyle,
    fieldTextStyle: TextStyle
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The label style is scoped to the label alone, so the field does not inherit it.
        ProvideTextStyle(value = labelTextStyle) {
            label()
        }
        // Dp.Unspecified holds NaN, so a NaN value means no width was given; the field then keeps
        // its own width instead of being boxed to fieldWidth.
        if (!fieldWidth.value.isNaN()) {
            Box(
                modifier = Modifier.width(fieldWidth),
                contentAlignment = Alignment.TopStart
            ) {
                ProvideTextStyle(value = fieldTextStyle) {
                    field()
                }
            }
        } else {
            ProvideTextStyle(value = fieldTextStyle) {
                field()
            }
        }
    }
}
