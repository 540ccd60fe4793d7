/*
 * Exception with the fixed message "Not authorized" and no other state.
 */
package com.quasavio.ee.shared.core.domain.errors

class NotAuthorizedError : Exception("Not authorized")
