package com.quasavio.ee.util

/**
 * Dp to px through Device's density: getDp rounds up to whole pixels (Device.dp), getDpf keeps
 * the fraction (Device.dpf).
 */
fun getDp(value: Float): Int = Device.dp(value)

fun getDpf(value: Float): Float = Device.dpf(value)

@JvmName("floatGetDp")
fun Float.getDp(): Int = Device.dp(this)

@JvmName("floatGetDpf")
fun Float.getDpf(): Float = Device.dpf(this)

val Float.getDp: Int get() = Device.dp(this)
