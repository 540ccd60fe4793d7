/*
 * Loops a Lottie animation from the bundled asset file without end, with size and placement coming
 * only from the caller's modifier.
 */
package com.quasavio.ee.core_ui.components.loading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition

@Composable
fun ForusLogoLoading(modifier: Modifier = Modifier) {
    // The composition stays null until the asset is parsed, so nothing is drawn at first; it is
    // remembered across recompositions.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.Asset("animations/forus_search.json")
    )

    LottieAnimation(
        composition = composition,
        modifier = modifier,
        iterations = LottieConstants.IterateForever
    )
}
