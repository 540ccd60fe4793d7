package com.quasavio.ee.presentation.home.categories

import com.quasavio.ee.App
import com.quasavio.ee.R
import com.quasavio.ee.business.home.CarClassInfo
import com.quasavio.ee.shared.core.util.getDrawableResId
import com.quasavio.ee.shared.trip.presentation.categories.categoryFlagToCarImage

// The car image and badge of a legacy list row, picked from the same facts as the shared
// categories UI state (Category.toUiState).

/**
 * Null when the flag's car image is not among the app's drawables.
 */
internal val CarClassInfo.icon: Int?
    get() = App.instance.getDrawableResId(flag.categoryFlagToCarImage())

/**
 * Delivery wins over a deal, and a deal wins over any flag badge; other rows have none.
 */
internal val CarClassInfo.iconBadge: Int?
    get() = when {
        isDelivery -> R.drawable.ic_pack_12
        isDeal -> R.drawable.ic_handshake_30
        flag == "pets" -> R.drawable.ic_paw_24
        flag == "kids" -> R.drawable.ic_teddy_bear_24
        flag == "assist" -> R.drawable.ic_heart_24
        flag == "wheelchair" -> R.drawable.ic_wheelchair_12
        else -> null
    }
