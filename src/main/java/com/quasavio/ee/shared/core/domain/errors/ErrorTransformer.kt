/*
 * Single-method interface that maps one throwable to another, usable as a lambda.
 */
package com.quasavio.ee.shared.core.domain.errors

fun interface ErrorTransformer {
    fun transform(incoming: Throwable): Throwable
}
