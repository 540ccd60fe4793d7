/*
 * Holds one keyframe of a circle: a scale, an alpha and an integer ts.
 */
package com.quasavio.ee.core_ui.pulsating_circles

data class CircleFrameConfig(
    val scale: Float,
    val alpha: Float,
    val ts: Int
)
