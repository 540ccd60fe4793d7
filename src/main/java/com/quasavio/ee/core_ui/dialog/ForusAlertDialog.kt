/*
 * Renders a card-style alert dialog from either an AlertUiState or explicit arguments, and all
 * public overloads end in one shared content layout passed to CardAlertDialog. From top to bottom,
 * the content is: a close icon or a top spacer, an image, a title, an optional message slot, and
 * the action buttons. Null image ids are replaced with the default image at each overload, so the
 * content layout always receives a drawable id. The action area switches between one centered
 * button, a side-by-side row and a stacked column, based on whether a secondary label exists and
 * how many words the labels have. The preview functions at the end exercise these layout branches
 * under ForusTheme.
 */
package com.quasavio.ee.core_ui.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.button.ForusButtonDefaults
import com.quasavio.ee.core_ui.extensions.bodyMedium
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.core.presentation.alert.AlertUiState

/**
 * Resolves the state's keys through getDrawableResId and getStringOrEmpty, then forwards the three
 * callbacks unchanged to the string-message overload. The title is resolved without a null check,
 * so it always becomes a string, while the message and secondary label stay null when absent.
 */
@Composable
fun ForusAlertDialog(
    state: AlertUiState,
) {
    // A null primaryButtonText falls back to ForusAlertDialogDefaults.primaryButtonText,
    // since an argument is always passed here. A null imageKey falls back to the default image
    // in the next overload.
    ForusAlertDialog(
        imageResId = state.imageKey?.getDrawableResId(),
        title = state.title.getStringOrEmpty(),
        message = state.message?.getStringOrEmpty(),
        primaryButtonText = state.primaryButtonText?.getStringOrEmpty() ?: ForusAlertDialogDefaults.primaryButtonText,
        secondaryButtonText = state.secondaryButtonText?.getStringOrEmpty(),
        onPrimaryClick = state.onPrimaryClicked,
        onSecondaryClick = state.onSecondaryClicked,
        onDismissRequest = state.onDismissRequested
    )
}

/**
 * Converts a plain message string into the composable message slot, so this overload and the slot
 * overload share the same content layout. A null message produces a null slot, which removes both
 * the message and its 4dp spacer.
 */
@Composable
fun ForusAlertDialog(
    imageResId: Int? = ForusAlertDialogDefaults.imageResId,
    title: String,
    titleColor: Color = ForusAlertDialogDefaults.titleColor,
    message: String?,
    primaryButtonText: String = ForusAlertDialogDefaults.primaryButtonText,
    secondaryButtonText: String? = null,
    isCloseButtonVisible: Boolean = ForusAlertDialogDefaults.IsCloseButtonVisible,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit = {},
    onDismissRequest: () -> Unit = {},
) {
    CardAlertDialog(
        onDismissRequest = onDismissRequest
    ) {
        // The outer let returns a lambda rather than calling it, so the message composable runs
        // later inside the content column's ColumnScope.
        ForusAlertDialogContent(
            imageResId = imageResId ?: ForusAlertDialogDefaults.imageResId,
            title = title,
            titleColor = titleColor,
            message = message?.let { { ForusAlertDialogMessage(text = it) } },
            primaryButtonText = primaryButtonText,
            secondaryButtonText = secondaryButtonText,
            isCloseButtonVisible = isCloseButtonVisible,
            onPrimaryClick = onPrimaryClick,
            onSecondaryClick = onSecondaryClick,
            onDismissRequest = onDismissRequest
        )
    }
}

/**
 * Accepts any composable as the message, for example the AnnotatedString variant of
 * ForusAlertDialogMessage with its tap handler. An explicit null imageResId still falls back to
 * the default image.
 */
@Composable
fun ForusAlertDialog(
    imageResId: Int? = ForusAlertDialogDefaults.imageResId,
    title: String,
    titleColor: Color = ForusAlertDialogDefaults.titleColor,
    message: @Composable (ColumnScope.() -> Unit)?,
    primaryButtonText: String = ForusAlertDialogDefaults.primaryButtonText,
    secondaryButtonText: String? = null,
    isCloseButtonVisible: Boolean = ForusAlertDialogDefaults.IsCloseButtonVisible,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit = {},
    onDismissRequest: () -> Unit = {},
) {
    CardAlertDialog(
        onDismissRequest = onDismissRequest
    ) {
        ForusAlertDialogContent(
            imageResId = imageResId ?: ForusAlertDialogDefaults.imageResId,
            title = title,
            titleColor = titleColor,
            message = message,
            primaryButtonText = primaryButtonText,
            secondaryButtonText = secondaryButtonText,
            isCloseButtonVisible = isCloseButtonVisible,
            onPrimaryClick = onPrimaryClick,
            onSecondaryClick = onSecondaryClick,
            onDismissRequest = onDismissRequest
        )
    }
}

/**
 * Builds the dialog body. The close-icon branch takes 62dp of height above the image (16 top
 * padding, 13+16+13 for the icon and 4 bottom padding), while the other branch keeps a fixed 32dp
 * gap.
 */
@Composable
private fun ForusAlertDialogContent(
    imageResId: Int,
    title: String,
    titleColor: Color,
    message: @Composable (ColumnScope.() -> Unit)?,
    primaryButtonText: String,
    secondaryButtonText: String?,
    isCloseButtonVisible: Boolean,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    Column(modifier = Modifier) {
        if (isCloseButtonVisible) {
            // The two padding calls add up: the second one sets no extra horizontal space, so the
            // row keeps 16dp at the sides, 16dp on top and 4dp below.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The 13dp padding is applied before clickable, so only the 16dp icon area reacts
                // to taps, and a tap calls the same onDismissRequest that was passed to
                // CardAlertDialog.
                Icon(
                    painter = painterResource(id = R.drawable.ic_close_16),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(13.dp)
                        .size(16.dp)
                        .clickable(onClick = onDismissRequest)
                )
            }
        } else {
            Spacer(
                Modifier.height(32.dp)
            )
        }
        // The column's children align to the start by default, so centered elements such as the
        // title opt in individually.
        Column(
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The box reserves a fixed 160dp of height at full width, so images of any size keep
            // the title at the same position, and the image is drawn centered inside it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(
                        id = imageResId
                    ),
                    contentDescription = null
                )
            }
            Spacer(
                Modifier.height(8.dp)
            )
            // align(CenterHorizontally) together with TextAlign.Center centers both the text block
            // and each wrapped line, even though the column itself aligns to the start.
            Text(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                text = title,
                color = titleColor,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )
            // The message is invoked with this column as its receiver, so custom slot content can
            // use ColumnScope modifiers such as align.
            if (message != null) {
                Spacer(Modifier.height(4.dp))
                message()
            }
            Spacer(Modifier.height(24.dp))
            ForusAlertDialogActions(
                primaryButtonText = primaryButtonText,
                secondaryButtonText = secondaryButtonText,
                onPrimaryClick = onPrimaryClick,
                onSecondaryClick = onSecondaryClick
            )
        }
    }
}

/**
 * Default message renderer, drawn in the theme's primary colour with bodyMedium and centered
 * unless textAlign is given.
 */
@Composable
fun ForusAlertDialogMessage(
    modifier: Modifier = Modifier,
    text: String,
    textAlign: TextAlign = TextAlign.Center,
) {
    Text(
        modifier = modifier,
        text = text,
        color = MaterialTheme.colors.primary,
        textAlign = textAlign,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * ClickableText passes the character offset of the tap to onClick, so the caller can look up
 * annotations on the AnnotatedString at that index. The colour and alignment are merged into a
 * copy of bodyMedium because ClickableText takes them only through its style.
 */
@Composable
fun ForusAlertDialogMessage(
    modifier: Modifier = Modifier,
    text: AnnotatedString,
    textAlign: TextAlign = TextAlign.Center,
    onClick: (Int) -> Unit,
) {
    ClickableText(
        modifier = modifier,
        text = text,
        style = MaterialTheme.typography.bodyMedium.copy(
            color = MaterialTheme.colors.primary,
            textAlign = textAlign,
        ),
        onClick = onClick
    )
}

/**
 * Chooses the button layout. Without a secondary label, a single primary button is shown. With
 * both labels, the labels' word counts decide between a stacked column and an equal-width row.
 */
@Composable
private fun ForusAlertDialogActions(
    primaryButtonText: String,
    secondaryButtonText: String?,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit,
) {
    when (secondaryButtonText) {
        null -> Row(
            modifier = Modifier
                .fillMaxWidth(), // to make button centered horizontally
            horizontalArrangement = Arrangement.Center, // to make button centered horizontally
            verticalAlignment = Alignment.Top
        ) {
            // The lone primary button gets extra content padding (36dp horizontal, 16dp vertical)
            // and 32dp of outer margin, instead of stretching to the full width.
            ForusAlertDialogPrimaryButton(
                primaryButtonText,
                onPrimaryClick,
                Modifier.padding(
                    horizontal = 32.dp
                ),
            contentPadding = PaddingValues(
                horizontal = 36.dp, vertical = 16.dp
            )
            )
        }

        else -> {
            // Stack the buttons when any label has more than one word
            if (listOf(primaryButtonText, secondaryButtonText).maxOf { it.split(Regex("\\s+")).size } > 1) {
                // Worked example: "Confirm the action" splits into 3 parts, so the primary button
                // goes on top and the secondary button below, both at full width with an 8dp gap.
                // A leading or trailing space also adds an empty part, so " OK" counts as 2 and
                // stacks too.
                Column(
                    modifier = Modifier.padding(horizontal = 32.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    ForusAlertDialogPrimaryButton(
                        primaryButtonText,
                        onPrimaryClick,
                        Modifier
                            .fillMaxWidth(),
                    )
                    ForusAlertDialogSecondaryButton(
                        secondaryButtonText,
                        onSecondaryClick,
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                    )
                }
            } else {
                // Both labels have one word here, for example "OK" and "Cancel", so each button
                // takes half of the row after the 8dp gap. The secondary button sits on the left,
                // and the row uses 16dp side padding instead of the column's 32dp.
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    ForusAlertDialogSecondaryButton(
                        secondaryButtonText,
                        onSecondaryClick,
                        Modifier.weight(1f)
                    )
                    ForusAlertDialogPrimaryButton(
                        primaryButtonText,
                        onPrimaryClick,
                        Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * Applies the dialog's shared button elevation, and it accepts a content padding override only for
 * the single-button layout.
 */
@Composable
private fun ForusAlertDialogPrimaryButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = ForusButtonDefaults.CONTENT_PADDING,
) {
    ForusButton(
        modifier = modifier,
        text = label,
        onClick = onClick,
        elevation = ForusAlertDialogDefaults.buttonElevation,
        contentPadding = contentPadding,
    )
}

/**
 * Uses ZombieGrey100 as the background and the theme's secondary colour for both the content and
 * the text, and it keeps ForusButton's default content padding.
 */
@Composable
private fun ForusAlertDialogSecondaryButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    ForusButton(
        modifier = modifier,
        text = label,
        onClick = onClick,
        elevation = ForusAlertDialogDefaults.buttonElevation,
        colors = ForusButtonDefaults.buttonColors(
            backgroundColor = ZombieGrey100,
            contentColor = MaterialTheme.colors.secondary
        ),
        textColor = MaterialTheme.colors.secondary
    )
}

/**
 * Uses the default image, primary label and close-button setting, and shows no secondary button,
 * so it renders the single centered primary button.
 */
@Composable
fun ForusAlertDialogWithPreview() {
    ForusTheme {
        ForusAlertDialog(
            title = "Title",
            message = "Message",
            onPrimaryClick = {}
        )
    }
}

/**
 * Adds a one-word secondary label, so the layout depends on the word count of the default primary
 * label.
 */
@Composable
fun ForusAlertDialogWithSecondaryPreview() {
    ForusTheme {
        ForusAlertDialog(
            title = "Title",
            message = "Message",
            secondaryButtonText = "Cancel",
            onPrimaryClick = {}
        )
    }
}

/**
 * The three-word primary label forces the stacked column layout, whatever the secondary label is.
 */
@Composable
fun ForusAlertDialogWithSecondaryLongPreview() {
    ForusTheme {
        ForusAlertDialog(
            title = "Title",
            message = "Message",
            primaryButtonText = "Confirm the action",
            secondaryButtonText = "Go back",
            onPrimaryClick = {}
        )
    }
}

/**
 * Shows the close-icon row in place of the 32dp top spacer, with a single primary button.
 */
@Composable
fun ForusAlertDialogWithClosePreview() {
    ForusTheme {
        ForusAlertDialog(
            title = "Title",
            message = "Message",
            isCloseButtonVisible = true,
            onPrimaryClick = {}
        )
    }
}

/**
 * Combines the close icon with a one-word secondary label.
 */
@Composable
fun ForusAlertDialogWithSecondaryClosePreview() {
    ForusTheme {
        ForusAlertDialog(
            title = "Title",
            message = "Message",
            secondaryButtonText = "Cancel",
            isCloseButtonVisible = true,
            onPrimaryClick = {}
        )
    }
}

/**
 * Combines the close icon with the stacked button layout caused by the multi-word primary label.
 */
@Composable
fun ForusAlertDialogWithSecondaryLongClosePreview() {
    ForusTheme {
        ForusAlertDialog(
            title = "Title",
            message = "Message",
            primaryButtonText = "Confirm the action",
            secondaryButtonText = "Go back",
            isCloseButtonVisible = true,
            onPrimaryClick = {}
        )
    }
}
