/*
 * A callback taking a Float that ignores the value and does nothing.
 */
package com.quasavio.ee.car_sharing.ui.home

private object PreviewFloatAction : (Float) -> Unit {
    override fun invoke(value: Float) {
    }
}
