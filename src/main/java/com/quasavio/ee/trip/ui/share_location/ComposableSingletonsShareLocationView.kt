package com.quasavio.ee.trip.ui.share_location

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import com.quasavio.ee.shared.trip.presentation.share_location.ShareLocationUiState

internal object ComposableSingletonsShareLocationView {
  internal var lambda1: @Composable () -> Unit =
      { ShareLocationView(state = ShareLocationUiState(true, {}, false, {}, {})) }

  /**
   * Reads lambda1 during initialization, so lambda1 must stay declared above this property.
   */
  internal var lambda2: @Composable () -> Unit = { Surface(content = lambda1) }
}
