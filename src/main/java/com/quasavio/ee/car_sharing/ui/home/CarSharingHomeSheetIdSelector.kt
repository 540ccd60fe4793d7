/*
 * Maps a bottom sheet state to its sheetId string through a stateless, reusable function object.
 */
package com.quasavio.ee.car_sharing.ui.home

import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingHomeBottomSheetState

private object CarSharingHomeSheetIdSelector : (CarSharingHomeBottomSheetState) -> String {
    override fun invoke(sheetState: CarSharingHomeBottomSheetState): String = sheetState.sheetId
}
