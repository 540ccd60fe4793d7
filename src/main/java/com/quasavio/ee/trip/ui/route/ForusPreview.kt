package com.quasavio.ee.trip.ui.route

import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview on a white background, as the screens in this package are drawn.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
annotation class ForusPreview
