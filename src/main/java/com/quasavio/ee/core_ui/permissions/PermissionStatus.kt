/*
 * Three states a permission can be in, where only Denied records whether rationale should be
 * shown.
 */
package com.quasavio.ee.core_ui.permissions

sealed interface PermissionStatus {
    data object Granted: PermissionStatus
    data class Denied(val shouldShowRationale: Boolean): PermissionStatus
    data object NotDetermined: PermissionStatus
}
