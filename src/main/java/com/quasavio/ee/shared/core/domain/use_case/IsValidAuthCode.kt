package com.quasavio.ee.shared.core.domain.use_case

class IsValidAuthCode {

    /**
     * Valid means exactly four digits, the length of the SMS PIN the sign-in screen takes.
     */
    operator fun invoke(authCode: String): Boolean {

        return authCode.length == 4 && authCode.all { it.isDigit() }
    }
}
