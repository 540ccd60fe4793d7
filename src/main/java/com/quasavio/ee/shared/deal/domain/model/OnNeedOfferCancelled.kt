/*
 * Deal event carrying just the cancelled offer's id, constructible only within this module.
 */
package com.quasavio.ee.shared.deal.domain.model

class OnNeedOfferCancelled internal constructor(val offerId: Long) : DealEvent
