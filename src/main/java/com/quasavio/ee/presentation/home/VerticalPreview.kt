package com.quasavio.ee.presentation.home

import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview of a composable on a portrait phone-sized canvas.
 */
@Preview(widthDp = 360, heightDp = 640)
annotation class VerticalPreview
