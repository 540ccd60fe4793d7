/*
 * Holds composable lambdas as properties of one object, so each lambda is created once and the
 * same instance is reused instead of being rebuilt at every call site. laterButtonSample renders
 * ScheduledLaterButton, and laterButtonSampleSurface nests that same sample inside a Material
 * Surface.
 */
package com.quasavio.ee.trip.ui.scheduled.widget

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R as CoreUiR
import com.quasavio.ee.core_ui.components.button.ForusButtonIcon
import com.quasavio.ee.core_ui.components.button.ForusButtonText
import com.quasavio.ee.core_ui.extensions.labelLarge

internal object ScheduledLaterButtonSingletons {
  //durable singletons
  val laterButtonContent: @Composable RowScope.() -> Unit = @Composable {
      // Row-scoped button content: a 16dp clock icon, an 8dp gap, then the localized label in the
      // labelLarge typography style.
      ForusButtonIcon(
        iconId = CoreUiR.drawable.ic_clock_16,
        size =16.dp
      )
      Spacer(modifier = Modifier.width(8.dp))
      ForusButtonText(
        text = stringResource(id = CoreUiR.string.trip_scheduled_widget_later),
        style = MaterialTheme.typography.labelLarge
      )

  }
  val laterButtonSample: @Composable () -> Unit = @Composable {
      ScheduledLaterButton(Modifier, 1) {}

  }
  val laterButtonSampleSurface: @Composable () -> Unit = @Composable {
      // Passes the stored sample lambda itself as content, so the Surface reuses that instance.
      Surface(
        content = laterButtonSample
      )

  }
}
