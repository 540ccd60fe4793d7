/*
 * Declares an empty singleton object with no members in this package.
 */
package com.quasavio.ee.shared.account_analytics

object AccountEvents
