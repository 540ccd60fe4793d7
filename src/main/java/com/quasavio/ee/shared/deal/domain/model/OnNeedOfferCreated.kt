/*
 * Deal event carrying the full created offer; only this module constructs it.
 */
package com.quasavio.ee.shared.deal.domain.model

class OnNeedOfferCreated internal constructor(val offer: NeedOffer) : DealEvent
