/*
 * Wraps the Material Button in app-styled variants: a text button with an optional spinner, a base
 * button taking any row content, an outlined button and a text-only button, plus shared icon and
 * label helpers. Every text variant funnels into the content-based ForusButton, which alone turns
 * minHeight, enabled and shimmerOnDisabled into modifiers and colors before calling Button. The
 * outline and text variants differ only in the border, colors, elevation and underline they pass
 * down.
 */
package com.quasavio.ee.core_ui.components.button

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.components.progress.IndeterminateCircularProgressIndicator
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.util.shimmerBackground

/**
 * Builds a labelled button by placing an optional spinner and a ForusButtonText in a row, then
 * handing that row to the content-based ForusButton below.
 */
@Composable
fun ForusButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    minHeight: Dp? = 60.dp,
    enabled: Boolean = true,
    shimmerOnDisabled: Boolean = false,
    elevation: ButtonElevation? = ButtonDefaults.elevation(),
    shape: Shape = RoundedCornerShape(30.dp),
    border: BorderStroke? = null,
    colors: ButtonColors = ForusButtonDefaults.buttonColors(),
    contentPadding: PaddingValues = ForusButtonDefaults.CONTENT_PADDING,
    underline: Boolean = false,
    loading: Boolean = false,
    textColor: Color = MaterialTheme.colors.onPrimary,
    text: String
) {
    ForusButton(
        onClick = onClick,
        modifier = modifier,
        minHeight = minHeight,
        enabled = enabled,
        border = border,
        shape = shape,
        elevation = elevation,
        colors = colors,
        contentPadding = contentPadding,
        shimmerOnDisabled = shimmerOnDisabled,
    ) {
        // The 12.dp gap only appears when the spinner is shown, since spacedBy spaces between
        // children.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Loading does not disable the button, so clicks still reach onClick while the spinner
            // shows; the spinner is always white, whatever textColor is.
            if (loading) {
                IndeterminateCircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                    color = Color.White
                )
            }

            ForusButtonText(text, textColor, underline = underline)
        }
    }
}

/**
 * All other button variants end here; minHeight, enabled and shimmerOnDisabled are resolved into
 * modifiers and colors before the Material Button is built.
 */
@Composable
fun ForusButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    minHeight: Dp? = 60.dp,
    enabled: Boolean = true,
    shimmerOnDisabled: Boolean = false,
    elevation: ButtonElevation? = ButtonDefaults.elevation(),
    shape: Shape = RoundedCornerShape(30.dp),
    border: BorderStroke? = null,
    colors: ButtonColors = ForusButtonDefaults.buttonColors(),
    contentPadding: PaddingValues = ForusButtonDefaults.CONTENT_PADDING,
    content: @Composable RowScope.() -> Unit
) {
    // A null minHeight adds no height constraint; the default 60.dp sets only a floor, so taller
    // content can still grow the button.
    val minHeightModifier = minHeight?.let { Modifier.heightIn(min = it) } ?: Modifier
    // A disabled button may show a shimmer instead of its disabled background.
    val shimmerModifier = if (enabled || !shimmerOnDisabled) {
        Modifier
    } else {
        Modifier.shimmerBackground(
            colors = listOf(
                primary.copy(alpha = 0.5f),
                primary.copy(alpha = 0.4f),
                primary.copy(alpha = 0.5f)
            ),
            shape = shape
        )
    }

    // In the shimmer case the caller's colors are replaced entirely, with a transparent disabled
    // background so the button's own fill does not cover the shimmer behind it.
    val colors = if (enabled || !shimmerOnDisabled) {
        colors
    } else {
        ForusButtonDefaults.buttonColors(
            disabledBackgroundColor = Color.Transparent
        )
    }

    // The caller's modifier comes first, followed by the height floor and then the shimmer, so the
    // shimmer is clipped to the same shape as the button.
    Button(
        onClick = onClick,
        modifier = modifier
            .then(minHeightModifier)
            .then(shimmerModifier),
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        border = border,
        colors = colors,
        contentPadding = contentPadding,
        content = content,
    )
}

/**
 * Draws a transparent, flat button with a 2.dp primary-colored border; the label is never
 * underlined because underline is not passed and defaults to false.
 */
@Composable
fun ForusOutlineButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    minHeight: Dp? = 60.dp,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(30.dp),
    contentPadding: PaddingValues = ForusButtonDefaults.CONTENT_PADDING,
    loading: Boolean = false,
    textColor: Color = MaterialTheme.colors.primary,
    text: String
) {
    ForusButton(
        onClick = onClick,
        modifier = modifier,
        minHeight = minHeight,
        enabled = enabled,
        elevation = null,
        shape = shape,
        border = BorderStroke(2.dp, MaterialTheme.colors.primary),
        colors = ButtonDefaults.textButtonColors(),
        contentPadding = contentPadding,
        loading = loading,
        textColor = textColor,
        text = text
    )
}

/**
 * Draws a flat, borderless button with an underlined label by default; it has no loading state, so
 * no spinner is ever shown.
 */
@Composable
fun ForusTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    minHeight: Dp? = 60.dp,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(30.dp),
    colors: ButtonColors = ButtonDefaults.textButtonColors(),
    contentPadding: PaddingValues = ForusButtonDefaults.CONTENT_PADDING,
    underline: Boolean = true,
    textColor: Color = MaterialTheme.colors.primary,
    text: String
) {
    ForusButton(
        onClick = onClick,
        modifier = modifier,
        minHeight = minHeight,
        enabled = enabled,
        elevation = null,
        shape = shape,
        colors = colors,
        contentPadding = contentPadding,
        underline = underline,
        textColor = textColor,
        text = text
    )
}

/**
 * Renders a drawable icon at a fixed square size with no content description, so accessibility
 * services treat it as decorative.
 */
@Composable
fun ForusButtonIcon(
    @DrawableRes iconId: Int,
    size: Dp = 24.dp,
    tint: Color = MaterialTheme.colors.onPrimary
) = Icon(
    painter = painterResource(iconId),
    modifier = Modifier.size(size),
    contentDescription = null,
    tint = tint
)

/**
 * maxLines defaults to no limit, so ellipsis overflow only takes effect when a caller sets a
 * smaller maxLines.
 */
@Composable
fun ForusButtonText(
    text: String,
    color: Color = MaterialTheme.colors.onPrimary,
    maxLines: Int = Integer.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    style: TextStyle = MaterialTheme.typography.titleMedium,
    underline: Boolean = false
) = Text(
    text = text,
    color = color,
    overflow = overflow,
    maxLines = maxLines,
    style = if (underline) {
        // Underline is added to a copy of the style, leaving the passed or theme TextStyle
        // unchanged.
        style.copy(textDecoration = TextDecoration.Underline)
    } else {
        style
    }
)
