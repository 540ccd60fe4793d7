/*
 * Pushes a snackbar through InAppMessageManager whose text is the
 * format_default_payment_method_alert resource filled with the given method's display name from
 * nameUiText. It returns nothing and does not check whether the method really is the default.
 */
package com.quasavio.ee.shared.payment.domain.use_case

import com.quasavio.ee.shared.core.domain.message.InAppMessage
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.util.nameUiText

/**
 * Use Case to notify the user about default payment method change.
 */
class NotifyDefaultMethodChanged(
    private val inAppMessageManager: InAppMessageManager
) {
    operator fun invoke(paymentMethod: PaymentMethod) {
        val formattetTitle = uiTextResource(
            "format_default_payment_method_alert",
            paymentMethod.nameUiText()
        )
        inAppMessageManager.pushMessage(InAppMessage.SnackBar(formattetTitle))
    }
}
