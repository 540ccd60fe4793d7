/*
 * Fills a reused DriversViewCell from a DriversItemModel and dims or hides parts of it for items
 * that are not available. Each bind sets every shown field again, because a recycled cell still
 * carries the previous item's values.
 */
package com.quasavio.ee.presentation.drivers

import com.quasavio.ee.R
import com.quasavio.ee.business.drivers.DriversItemModel
import com.quasavio.ee.presentation.common.drawable.RoundedCornersDrawable
import com.quasavio.ee.presentation.loadImage
import com.quasavio.ee.presentation.recycle
import com.quasavio.ee.presentation.setInvisible

class DriversViewHolder(val cell: DriversViewCell)
    : ListItemHolder(cell) {

    fun bind(model: DriversItemModel) {
        cell.carPhoto.loadImage(model.carLargePhotoUrl, errorRes = R.drawable.default_car, crossFade = true)

        cell.category.setText(model.categoryTitle)
        (cell.category.background as? RoundedCornersDrawable)?.setColor(model.categoryColor)
        cell.eta.setText(model.eta)
        cell.company.setText(model.taxiCompanyName)
        cell.car.setText(model.carInfo)
        cell.price.setText(model.price)
        cell.favorite.setImageResource(R.drawable.ic_favorite_pink_24dp)

        // Requesting wins over the other flags: with isRequesting true the item shows fully even
        // when isDisabled is true; otherwise either isHidden or isDisabled dims it.
        val isAvailable = model.isRequesting || !(model.isHidden || model.isDisabled)

        cell.carPhoto.alpha = if (isAvailable) 1f else 0.29f
        cell.company.alpha = if (isAvailable) 1f else 0.32f
        cell.car.alpha = if (isAvailable) 1f else 0.32f
        cell.eta.setInvisible(!isAvailable)
        cell.price.setInvisible(!isAvailable)
        // The favorite mark shows only for items that are available and flagged as favorite.
        cell.favorite.setInvisible(!isAvailable || !model.isFavorite)
    }

    override fun onRecycle() {
        cell.carPhoto.recycle()
    }
}
