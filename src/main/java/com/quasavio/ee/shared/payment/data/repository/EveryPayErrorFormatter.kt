/*
 * Renders an EveryPay error DTO as a bracketed code-and-message string through a plain function
 * object.
 */
package com.quasavio.ee.shared.payment.data.repository

import com.quasavio.ee.shared.payment.data.api.dto.EveryPayErrorDTO

internal object EveryPayErrorFormatter : (EveryPayErrorDTO) -> CharSequence {

    override fun invoke(error: EveryPayErrorDTO): CharSequence =
        "[code: ${error.code}, message: ${error.message}]"
}
