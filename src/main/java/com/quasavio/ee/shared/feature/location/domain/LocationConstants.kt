package com.quasavio.ee.shared.feature.location.domain

/**
 * Constants used within the location domain layer, such as iconography.
 */
object LocationConstants {
    /**
     * Icon identifiers used by location domain models.
     */
    object Icon {
        /**
         * Value differs from the constant name; match on the value itself.
         */
        const val Google: String = "googol"
        const val History: String = "ic_history_16"
    }
}
