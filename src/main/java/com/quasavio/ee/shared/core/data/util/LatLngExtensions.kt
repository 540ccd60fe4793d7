package com.quasavio.ee.shared.core.data.util

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.toStringExpanded

/**
 * Convert to string rounded to [decimals] number and return it.
 */
fun LatLng.cacheKey(decimals: Int): String {
    // Both coordinates use the same decimals, so equal positions give equal keys.
    return lat.toStringExpanded(decimals) +
        "," +
        lng.toStringExpanded(decimals)
}
