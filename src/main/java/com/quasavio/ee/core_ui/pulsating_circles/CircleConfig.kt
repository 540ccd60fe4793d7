/*
 * Groups the ordered keyframes that describe one pulsating circle's animation.
 */
package com.quasavio.ee.core_ui.pulsating_circles

data class CircleConfig(
    val frames: List<CircleFrameConfig>
)
