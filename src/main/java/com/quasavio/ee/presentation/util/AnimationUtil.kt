/*
 * Linearly remaps a float between ranges, clamping out-of-range input to the output bounds.
 */
package com.quasavio.ee.presentation.util

object AnimationUtil {
    fun Float.normalize(inputMin: Float, inputMax: Float, outputMin: Float, outputMax: Float): Float =
        when {
            this < inputMin -> outputMin
            this > inputMax -> outputMax
            else -> {
                // Example: 5 in 0..10 onto 100..200 gives multiplier 0.5, so the result is 150.
                val multiplier = (this - inputMin) / (inputMax - inputMin)
                (outputMin * (1 - multiplier) + outputMax * multiplier)
            }
        }
}
