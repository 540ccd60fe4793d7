/*
 * Lays out a full-screen legal agreement page: a top app bar whose navigation icon calls
 * onNavigateUp, and below it a card with rounded top corners pinned to the bottom of the screen
 * holding LegalView. The loading flag, texts and accept callback pass straight through to
 * LegalView; the screen keeps no state of its own.
 */
package com.quasavio.ee.core_ui.legal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.theme.ForusTheme

@Composable
fun LegalScreen(
    loading: Boolean,
    title: String,
    agreement: String,
    acceptText: String,
    onNavigateUp: () -> Unit,
    onAcceptClick: () -> Unit,
) {
    // Both the bar and the scaffold use the theme's surface color so the page reads as one
    // background; innerPadding keeps the column clear of the bar.
    Scaffold(modifier = Modifier.fillMaxSize(), topBar = {
        ForusTopAppBar(
            backgroundColor = MaterialTheme.colors.surface,
            onNavigationIconClick = onNavigateUp,
        )
    }, containerColor = MaterialTheme.colors.surface) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only the top corners are rounded, and Arrangement.Bottom pushes this card to the
            // bottom edge, giving a sheet-like look; the shadow sets it apart from the
            // same-colored background.
            Surface(
                shape = RoundedCornerShape(
                    topStart = 12.dp,
                    topEnd = 12.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 0.dp,
                ),
                color = MaterialTheme.colors.surface,
                shadowElevation = 4.dp,
            ) {
                LegalView(
                    loading = loading,
                    title = title,
                    agreement = agreement,
                    acceptText = acceptText,
                    onAcceptClick = onAcceptClick,
                )
            }
        }
    }
}

/**
 * Renders the screen inside the app theme with a sample HTML agreement string and no-op callbacks.
 */
@Composable
private fun LegalScreenPreview() {
    ForusTheme {
        Surface {
            LegalScreen(
                loading = false,
                title = "Example Courier",
                agreement = "<h1>HTML Ipsum Presents</h1><p><strong>Pellentesque habitant morbi tristique</strong> senectus et netus et malesuada fames ac turpis egestas. <a href=\"#\">Donec non enim</a> in turpis pulvinar facilisis. Ut felis.</p></code></pre>",
                acceptText = "Accept",
                onNavigateUp = {},
                onAcceptClick = {},
            )
        }
    }
}
