/*
 * Stores a sample share-location screen lambda and a second lambda that reuses it as the content
 * of a Material Surface.
 */
package com.quasavio.ee.trip.ui.share_location

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import com.quasavio.ee.shared.trip.presentation.share_location.ShareLocationUiState

internal object ComposableSingletonsShareLocationView {
  /**
   * Builds a fixed ShareLocationUiState from positional arguments: true and false booleans plus
   * three empty lambdas, so any callbacks it invokes do nothing.
   */
  internal var shareLocationViewSample: @Composable () -> Unit =
      { ShareLocationView(state = ShareLocationUiState(true, {}, false, {}, {})) }

  /**
   * Reads shareLocationViewSample during initialization, so shareLocationViewSample must stay declared above this property.
   */
  internal var shareLocationViewSampleSurface: @Composable () -> Unit = { Surface(content = shareLocationViewSample) }
}
