/*
 * Deal event carrying the expired need; only this module can construct it.
 */
package com.quasavio.ee.shared.deal.domain.model

class OnNeedExpired internal constructor(val need: Need) : DealEvent
