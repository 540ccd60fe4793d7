/*
 * Shows a full-screen form for writing a comment. A text field state is built once from the
 * initial comment, and its text flow is collected so the screen recomposes as the user types. The
 * bottom button is enabled only while that text has non-whitespace content. Closing and submitting
 * both clear keyboard focus before calling the caller's callback. Submitting passes the text as
 * typed, without trimming it.
 */
package com.quasavio.ee.trip.ui.comment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.textfield.ForusTextField
import com.quasavio.ee.core_ui.extensions.bodyMedium
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey900
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Renders the screen inside the theme with sample text, no placeholder and callbacks that do
 * nothing.
 */
@Composable
fun AddCommentScreenPreview() {
    ForusTheme {
        // Silences the spell-check warning on the sample literal below.
        @Suppress("SpellCheckingInspection")
        AddCommentScreen(
            initialComment = "Abrakadabra",
            placeholder = null,
            onCloseClick = {},
            onAddCommentClick = {}
        )
    }
}

/* -----------------------
   Composables
   ----------------------- */
@Composable
fun AddCommentScreen(
    initialComment: String,
    placeholder: UiText?,
    onCloseClick: () -> Unit,
    onAddCommentClick: (comment: String) -> Unit
) {
    // Used to dismiss the keyboard on close, on submit and on the keyboard's Done action.
    val focusManager = LocalFocusManager.current

    // Because remember has no keys, the state survives recomposition and initialComment is read
    // only on first composition. A later change to that parameter does not reset what the user has
    // typed.
    val state = remember {
        // Arguments are partly positional: the second is the placeholder. The fourth is a
        // read-only flow created with null that nothing on this screen ever updates. The state is
        // given 300 as its maximum character count.
        TextFieldUiState(
            label = null,
            placeholder,
            text = MutableStateFlow(initialComment).cMutableStateFlow(),
            MutableStateFlow(null).cStateFlow(),
            maxCharacterCount = 300
        )
    }
    // The enabled check reads this value on every recomposition, so the button follows typing. For
    // example, "   " trims to "" and leaves the button disabled, while " hi " enables it and is
    // submitted with its spaces kept.
    val commentText by state.text.collectAsState()

    // imePadding shrinks the scaffold above the soft keyboard, so the bottom button stays visible
    // while typing.
    Scaffold(
        modifier = Modifier
            .imePadding()
            .fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                navigationIcon = R.drawable.ic_close_24,
                onNavigationIconClick = {
                    focusManager.clearFocus()
                    onCloseClick()
                }
            )
        },
        bottomBar = {
            ForusButton(
                enabled = commentText.trim().isNotBlank(),
                text = stringResource(R.string.trip_add_comment_screen_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp, 16.dp, 16.dp, 20.dp),
                onClick = {
                    focusManager.clearFocus()
                    onAddCommentClick(commentText)
                }
            )
        }
    ) { innerPadding ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment =  Alignment.Start,
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
                .padding(top = 32.dp - 7.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // Holds the title and its icon, spaced 12dp apart and centred vertically.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.trip_add_comment_screen_title),
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.titleLarge
                )
                // Color.Unspecified draws the icon in its own colours rather than a tint. The null
                // description marks it as decorative for accessibility.
                Icon(
                    painter = painterResource(com.quasavio.ee.trip.R.drawable.ic_comment_secondary_24),
                    tint = Color.Unspecified,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
            Spacer(Modifier.height(10.dp))
            // Subtitle under the title, drawn in a fixed grey instead of a theme colour.
            Text(
                text = stringResource(R.string.trip_add_comment_screen_subtitle),
                color = ZombieGrey900,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(16.dp))
            // Shares the remembered state, so edits flow into the text that drives the button. The
            // Done key only hides the keyboard and does not submit. Height ranges from 9 to 20
            // lines, with a character counter shown.
            ForusTextField(
                state = state,
                maxLines = 20,
                minLines = 9,
                showCharacterCounter = true,
                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() })
            )
            // Keeps a gap below the field when the column is scrolled to its end.
            Spacer(Modifier.height(16.dp))
        }
    }
}
