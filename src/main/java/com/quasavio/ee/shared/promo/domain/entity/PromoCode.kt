/*
 * Gives promo code strings their own type, usually unboxed at runtime.
 */
package com.quasavio.ee.shared.promo.domain.entity

@JvmInline
value class PromoCode(val value: String)
