/*
 * An empty open base class with no members, for subclasses to extend.
 */
package com.quasavio.ee.shared.core.presentation

open class BaseObservableObject
