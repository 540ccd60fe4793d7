/*
 * Holds ready-to-show text for one car in the home list, plus a callback that runs when its book
 * action is clicked.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

import com.quasavio.ee.shared.core.util.UiText

data class CarListItem(
    val id: String,
    val address: UiText,
    val imageUrls: List<String>,
    val carManufacturer: UiText,
    val carModel: UiText,
    val engineType: UiText,
    val transmissionType: UiText,
    val year: UiText?,
    val rating: UiText,
    val price: UiText,
    val onBookClicked: () -> Unit,
)
