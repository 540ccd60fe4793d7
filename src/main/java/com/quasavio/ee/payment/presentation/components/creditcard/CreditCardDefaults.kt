/*
 * Supplies the sizes, shapes, paddings, colors, text styles and sample values for a credit card
 * component, plus composables that draw its labels and fields. Field has two overloads: one shows
 * a fixed String in a Text, and one edits a TextFieldValue in a BasicTextField and reports changes
 * through a callback. Both fill the width, paint the background in the given shape and then pad,
 * so the padding sits inside the colored area. Each getter builds a new value on every read, and
 * the three text style getters are @Composable, so they can be read only during composition.
 */
package com.quasavio.ee.payment.presentation.components.creditcard

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.extensions.headlineMedium
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.primary600

object CreditCardDefaults {

    val minHeight = 216.dp
    val verticalSpacing = 18.dp

    // Sample values for the card previews.
    const val CC_ONE = "4111 1111 1111 1111"
    const val CC_TWO = "5500 0000 0000 0004"
    /**
     * Shorter than the other samples: 15 digits grouped 4-4-4-3.
     */
    const val CC_THREE = "3400 0000 0000 009"
    const val CC_FOUR = "•••• 2354"
    const val CC_FIVE = "6011 0000 0000 0004"
    const val CC_EXP = "07/27"
    const val CC_CVC = "993"
    const val CC_NAME = "Jane Doe"

    @Composable
    fun Label(
        text: String
    ) {
        // Text clips by default, so a label longer than one line is cut off without an ellipsis.
        Text(
            text = text,
            color = labelTextColor,
            maxLines = 1
        )
    }

    @Composable
    fun Field(
        text: String,
        color: Color,
        background: Color,
        shape: Shape,
        padding: PaddingValues
    ) {
        // With Ellipsis, a value too long for one line ends in "…".
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .background(background, shape)
                .padding(padding),
            color = color,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    /**
     * Editable field that holds no state of its own: the caller owns the TextFieldValue and must
     * feed back what onTextChange gives it, or typing has no effect.
     */
    @Composable
    fun Field(
        modifier: Modifier = Modifier,
        text: TextFieldValue,
        onTextChange: (TextFieldValue) -> Unit,
        color: Color,
        cursorColor: Color,
        background: Color,
        shape: Shape,
        padding: PaddingValues,
        keyboardType: KeyboardType = KeyboardType.Number,
        imeAction: ImeAction = ImeAction.Next,
        onDone: (KeyboardActionScope.() -> Unit)? = null,
        visualTransformation: VisualTransformation = VisualTransformation.None,
        interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
    ) {
        // Shadows the parameter: the caller's modifier comes first, and this chain is appended
        // after it.
        val modifier = modifier
            .fillMaxWidth()
            .background(background, shape)
            .padding(padding)
        // The first parameter of copy is the color, so the ambient style keeps its font and size
        // and only its color changes.
        val textStyle = LocalTextStyle.current.copy(color)
        // Autocorrect is off so entered digits and names are not rewritten, and Words capitalizes
        // each word when a text keyboard is used.
        val keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Words,
            autoCorrect = false,
            keyboardType = keyboardType,
            imeAction = imeAction
        )
        // When onDone is null, no Done handler is registered and the IME's default behavior
        // applies.
        val keyboardActions = KeyboardActions(onDone = onDone)
        val cursorBrush = SolidColor(cursorColor)
        // singleLine keeps input on one line, so the Enter key fires imeAction instead of adding a
        // line break.
        BasicTextField(
            value = text,
            modifier = modifier,
            onValueChange = onTextChange,
            singleLine = true,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
            cursorBrush = cursorBrush
        )
    }

    /**
     * A vertical gradient from primary600 at the top to primary at the bottom.
     */
    val frontBackgroundBrush: Brush
        get() = Brush.verticalGradient(listOf(primary600, primary))

    /**
     * The card corners are 30dp, rounder than the 12dp and 8dp corners of the fields inside it.
     */
    val shape: Shape
        get() = RoundedCornerShape(30.dp)

    val contentPadding: PaddingValues
        get() = PaddingValues(20.dp)

    val labelTextStyle: TextStyle
        @Composable
        get() = MaterialTheme.typography.bodySmall

    val primaryTextStyle: TextStyle
        @Composable
        get() = MaterialTheme.typography.headlineMedium

    val secondaryTextStyle: TextStyle
        @Composable
        get() = TypographyMaterial3.titleMedium3

    val labelTextColor: Color
        get() = Color.White

    val primaryFieldShape: Shape
        get() = RoundedCornerShape(12.dp)

    val secondaryFieldShape: Shape
        get() = RoundedCornerShape(8.dp)

    /**
     * No vertical padding, unlike the 2dp that secondaryFieldPadding adds.
     */
    val primaryFieldPadding: PaddingValues
        get() = PaddingValues(horizontal = 10.dp, vertical = 0.dp)

    val secondaryFieldPadding: PaddingValues
        get() = PaddingValues(horizontal = 10.dp, vertical = 2.dp)
}
