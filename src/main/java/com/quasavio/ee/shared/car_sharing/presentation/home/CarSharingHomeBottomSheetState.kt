/*
 * Models the home screen's bottom sheet as either one car's details or the date filter panel. Car
 * sheets put the car's id into sheetId, so two cars give different ids, while Filters always uses
 * one fixed id.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

sealed interface CarSharingHomeBottomSheetState {

    data class CarDetails(val data: CarListItem) : CarSharingHomeBottomSheetState {
        override val sheetId: String = "CarDetails_${data.id}"
    }

    data class Filters(
        val startDate: String,
        val endDate: String,
        val onInfoClicked: () -> Unit,
        val onStartDateClicked: () -> Unit,
        val onEndDateClicked: () -> Unit
    ) : CarSharingHomeBottomSheetState {
        override val sheetId: String = "Filters"
    }

    val sheetId: String
}
