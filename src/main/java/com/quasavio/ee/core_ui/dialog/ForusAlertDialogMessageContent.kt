/*
 * Holds a dialog message string and renders it as full-width message text.
 */
package com.quasavio.ee.core_ui.dialog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * [ForusAlertDialog] message box content.
 */
internal class ForusAlertDialogMessageContent(private val message: String) {

    /**
     * As a ColumnScope extension, it can only be called inside a Column's content lambda.
     */
    @Composable
    fun ColumnScope.Content() {
        ForusAlertDialogMessage(
            Modifier.fillMaxWidth(),
            message
        )
    }
}
