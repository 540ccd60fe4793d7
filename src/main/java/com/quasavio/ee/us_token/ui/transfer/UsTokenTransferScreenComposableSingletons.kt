/*
 * Holds one lambda that draws the ForusLogoLoading indicator, for use inside an AnimatedVisibility
 * content block.
 */
package com.quasavio.ee.us_token.ui.transfer

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.components.loading.ForusLogoLoading

@Suppress("detekt")
internal object UsTokenTransferScreenComposableSingletons {
  /**
   * The AnimatedVisibilityScope receiver means this can only be invoked within AnimatedVisibility
   * content. Padding comes before size, so the 40dp logo takes up a 52dp square.
   */
  internal val buttonLoadingIndicator: @Composable AnimatedVisibilityScope.() -> Unit = {
    ForusLogoLoading(modifier = Modifier.padding(6.dp).size(size = 40.dp))
  }
}
