package com.quasavio.ee.shared.core.domain.use_case

/**
 * A plain e-mail check: one "@" with a local part before it and a dotted domain after it.
 */
object IsValidEmailUseCase {
    private val emailRegex = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    operator fun invoke(email: String): Boolean = emailRegex.matches(email.trim())
}
