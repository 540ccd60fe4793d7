/*
 * Models in-app messages; a SnackBar carries its text plus flags for sound and auto-dismissal.
 */
package com.quasavio.ee.shared.core.domain.message

import com.quasavio.ee.shared.core.util.UiText

sealed class InAppMessage {

    data class SnackBar(
        val message: UiText,
        val soundAndVibrate: Boolean = false,
        val autoDismiss: Boolean = true,
    ) : InAppMessage()

}
