/*
 * Deal event carrying updated need statistics such as active viewers; constructor is
 * module-internal.
 */
package com.quasavio.ee.shared.deal.domain.model

class OnNeedVisibilityUpdated internal constructor(val stats: NeedStats) : DealEvent
