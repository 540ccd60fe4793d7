/*
 * Supplies the car details booking button with its label as a reusable composable lambda.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.button.ForusButtonText

/**
 * Runs in the button's RowScope and reads its label from the core UI string resources.
 */
internal val carDetailsBookingButtonContent: @Composable RowScope.() -> Unit = { ForusButtonText(stringResource(R.string.car_sharing_home_details_booking_btn)) }
