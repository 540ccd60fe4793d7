/*
 * Float shortcuts to Device.dp and Device.dpf, exposed to Java as DeviceKt.
 */
@file:JvmName("DeviceKt")

package com.quasavio.ee.util

val Float.dp: Int get() = Device.dp(this)

val Float.dpf: Float get() = Device.dpf(this)
