/*
 * Helpers that drive MainActivity's drawerLayout from the start edge: they check, open, close or
 * lock it.
 */
package com.quasavio.ee.presentation.activity

import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout

fun MainActivity.isLeftDrawerOpen(): Boolean { return this.drawerLayout.isDrawerOpen(Gravity.START) }

fun MainActivity.openDrawer() {
    this.drawerLayout.openDrawer(Gravity.START)
}

fun MainActivity.closeDrawer() {
    // Closes every open drawer, not only the start one.
    this.drawerLayout.closeDrawers()
}

fun MainActivity.lockDrawer() {
    // Keeps the drawer shut, and it does not open on a swipe until unlockDrawer runs.
    this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
}

fun MainActivity.unlockDrawer() {
    this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED)
}
