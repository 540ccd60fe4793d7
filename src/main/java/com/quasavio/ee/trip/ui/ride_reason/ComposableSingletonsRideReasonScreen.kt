package com.quasavio.ee.trip.ui.ride_reason

import androidx.compose.runtime.Composable
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.trip.presentation.ride_reason.RideReasonUiModel
import com.quasavio.ee.shared.trip.presentation.ride_reason.RideReasonUiState
import kotlinx.coroutines.flow.MutableStateFlow

// Sample content used to preview the ride reason screen
internal val rideReasonScreenPreviewContent: @Composable () -> Unit = {
  val reasonList = listOf(
    RideReasonUiModel(1L, "Reason added by contractor 1 "),
    RideReasonUiModel(2L, "Reason added by contractor 1 "),)
  RideReasonScreen(
    RideReasonUiState(false, reasonList,
      1L, true,
      { },
      { }),
    TextFieldUiState(
      null,
      uiTextRaw("Type your message"),
      MutableStateFlow("").cMutableStateFlow(),
      MutableStateFlow<UiText?>(null).cStateFlow()
    ),
    {}
  )
}
