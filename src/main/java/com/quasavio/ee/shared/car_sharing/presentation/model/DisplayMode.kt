package com.quasavio.ee.shared.car_sharing.presentation.model

/**
 * Represents the display mode: map or list.
 */
enum class DisplayMode {
    /**
     * Any exhaustive when over this enum must handle both values.
     */
    Map,

    List
}
