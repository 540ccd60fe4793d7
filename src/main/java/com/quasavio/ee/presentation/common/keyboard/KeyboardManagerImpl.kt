/*
 * Turns layout passes of the activity's window into keyboard show and hide callbacks. A single
 * global layout observer is attached to the decor view when a listener is added. It is detached
 * once removeListener leaves the list empty. The observer compares the visible frame height
 * between layouts and notifies every listener in the order they were added.
 */
package com.quasavio.ee.presentation.common.keyboard

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.quasavio.ee.presentation.activity.MainActivity
import com.quasavio.ee.util.Device

class KeyboardManagerImpl(
        private val activity: MainActivity
) : KeyboardManager {

    private val listeners = mutableListOf<KeyboardListener>()
    private var layoutListener: GlobalLayoutListener? = null
    private var layoutListenerRegistered = false

    private val decorView: View
        get() = activity.window.decorView

    override fun addListener(listener: KeyboardListener) {
        // A listener added twice is kept once, so a single remove call drops it.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        registerLayoutListener()
    }

    override fun removeListener(listener: KeyboardListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            removeLayoutListener()
        }
    }

    private fun registerLayoutListener() {
        // Prevents attaching the observer again each time another listener is added.
        if (layoutListenerRegistered) {
            return
        }

        val listener = layoutListener ?: GlobalLayoutListener().also { layoutListener = it }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        layoutListenerRegistered = true
    }

    private fun removeLayoutListener() {
        layoutListener?.let { decorView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        // Dropping the instance means a later registration gets a fresh observer whose last height
        // starts at 0.
        layoutListener = null
        layoutListenerRegistered = false
    }

    private fun notifyShowKeyboard(keyboardHeight: Int) {
        listeners.forEach { it.onShowKeyboard(keyboardHeight) }
    }

    private fun notifyHideKeyboard() {
        listeners.forEach { it.onHideKeyboard() }
    }

    // Detects keyboard show/hide by watching changes of the visible window height.
    private inner class GlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {

        private val windowVisibleDisplayFrame = Rect()
        /**
         * A height change of 150 or less counts as neither a show nor a hide.
         */
        private val minKeyboardHeightPx = 150
        private var lastVisibleDecorViewHeight = 0

        override fun onGlobalLayout() {
            decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)
            val visibleDecorViewHeight = windowVisibleDisplayFrame.height()

            // Zero marks that there is no earlier measurement, so the first layout after
            // registering only records a baseline.
            if (lastVisibleDecorViewHeight != 0) {
                // A drop from 1800 to 1000 exceeds 150, so a show is reported with
                // Device.screenHeight() - 1000. A rise from 1000 back to 1800 reports a hide.
                if (lastVisibleDecorViewHeight > visibleDecorViewHeight + minKeyboardHeightPx) {
                    val keyboardHeight = Device.screenHeight() - visibleDecorViewHeight
                    notifyShowKeyboard(keyboardHeight)
                } else if (lastVisibleDecorViewHeight + minKeyboardHeightPx < visibleDecorViewHeight) {
                    notifyHideKeyboard()
                }
            }
            // Stored after every layout, including unchanged ones, so each comparison is only
            // against the previous layout.
            lastVisibleDecorViewHeight = visibleDecorViewHeight
        }
    }
}
