/*
 * Decides whether the menu badge shows: true if any of the four inputs signals something pending,
 * so (0, false, false, true) gives true and only (0, false, false, false) gives false.
 */
package com.quasavio.ee.presentation.activity

private class MainActivityMenuBadgeCombiner : suspend (Int, Boolean, Boolean, Boolean) -> Boolean {
    override suspend fun invoke(
        unreadNotifications: Int,
        hasUnreadChat: Boolean,
        showIntercomBadge: Boolean,
        showCaseBadge: Boolean,
    ): Boolean = unreadNotifications > 0 || hasUnreadChat || showIntercomBadge || showCaseBadge
}
