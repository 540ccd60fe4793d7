/*
 * getWith resolves T from a Koin scope, passing its arguments as injection parameters in order.
 */
package com.quasavio.ee.shared.core.di

import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

/**
 * Koin specific extensions.
 */

inline fun <reified T : Any> Scope.getWith(vararg params: Any?): T {
    return get(parameters = { parametersOf(*params) })
}
