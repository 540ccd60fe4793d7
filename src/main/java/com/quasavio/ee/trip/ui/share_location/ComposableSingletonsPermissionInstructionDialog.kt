/*
 * Keeps two composable lambdas for the permission instruction dialog in mutable fields of one
 * object.
 */
package com.quasavio.ee.trip.ui.share_location

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text

internal object ComposableSingletonsPermissionInstructionDialog {
  /**
   * Needs a ColumnScope receiver, so callers must invoke it inside a column scope.
   */
  internal var instructionMessage: @Composable ColumnScope.() -> Unit =
      { Text(getMessage()) }

  internal var instructionDialogSample: @Composable () -> Unit =
      { PermissionInstructionDialog(onCancel = {}, onProceed = {}) }
}
