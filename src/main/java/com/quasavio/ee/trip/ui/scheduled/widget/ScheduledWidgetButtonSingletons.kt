/*
 * Keeps a 24dp white clock icon and the ScheduledWidgetButton sample lambdas in one object, so the
 * same lambda instances are reused. The surface sample nests the button sample inside a Material
 * Surface.
 */
package com.quasavio.ee.trip.ui.scheduled.widget

import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R as CoreUiR

internal object ScheduledWidgetButtonSingletons {
  //durable singletons
  val clockIcon: @Composable () -> Unit = @Composable {
      // Uses the Material 3 Icon by its full name, while Surface here comes from Material; a null
      // contentDescription leaves the icon unannounced by accessibility services.
      androidx.compose.material3.Icon(
        painter = painterResource(
          id = CoreUiR.drawable.ic_clock_16,
        ),
        contentDescription = null,
        modifier = Modifier.size(
          size = 24.dp,
        ),
        tint = Color.White
      )
    
  }
  val widgetButtonSample: @Composable () -> Unit = @Composable {
      // Sample with a badge count of 1 and an empty trailing lambda.
      ScheduledWidgetButton(badgeCount = 1) {}

  }
  val widgetButtonSampleSurface: @Composable () -> Unit = @Composable {
      Surface(
        content = widgetButtonSample
      )

  }
}
