/*
 * Names the alert kinds that the manager compares to skip duplicates and to hide alerts.
 */
package com.quasavio.ee.presentation.common.alert

enum class TGAlertId {
    NO_CONNECTION, NO_AVAILABLE_CARS, REQUESTED_CAR_NOT_AVAILABLE, DRIVER_CANCELLED_TASK, MESSAGE
}
