// Stand-in for the Stream Chat SDK v6 Compose UI (not served on Maven Central in a form that runs
// here): the chat theme, a Material 3 light or dark colour scheme around the chat screens.
package io.getstream.chat.android.compose.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

@Composable
fun ChatTheme(
    isInDarkMode: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (isInDarkMode) darkColorScheme() else lightColorScheme(),
        content = content,
    )
}
