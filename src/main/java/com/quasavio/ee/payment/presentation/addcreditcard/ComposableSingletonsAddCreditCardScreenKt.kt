/*
 * Provides one shared composable lambda that renders the localized save label through
 * ForusButtonText, usable as the content slot of a row-scoped button.
 */
package com.quasavio.ee.payment.presentation.addcreditcard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quasavio.ee.core_ui.components.button.ForusButtonText
import com.quasavio.ee.payment.R

internal object ComposableSingletonsAddCreditCardScreenKt {
    internal val saveButtonContent: @Composable RowScope.() -> Unit = {
        ForusButtonText(
            stringResource(R.string.save),
        )
    }
}
