/*
 * Plain Throwable subclass whose only content is the message given at construction.
 */
package com.quasavio.ee.shared.core.domain.errors

class NetworkingError(message: String) : Throwable(message)
