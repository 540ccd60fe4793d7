/*
 * Small checks over PermissionStatus, where a Denied status without rationale is treated as
 * permanently denied and shouldShowRationale is false for any status other than Denied.
 */
@file:JvmName("PermissionStatusKt")

package com.quasavio.ee.core_ui.permissions

fun PermissionStatus.isNotDetermined(): Boolean {
    return this == PermissionStatus.NotDetermined
}

fun PermissionStatus.isGranted(): Boolean {
    return this == PermissionStatus.Granted
}

val PermissionStatus.shouldShowRationale: Boolean
    get() = (this as? PermissionStatus.Denied)?.shouldShowRationale ?: false

fun PermissionStatus.isPermanentlyDenied(): Boolean {
    return this is PermissionStatus.Denied
            && !this.shouldShowRationale
}
