/*
 * Defines the pulsating-circles setup as a list of circles, each an ordered list of keyframes. A
 * companion object supplies a ready-made default set for callers to use without building their
 * own.
 */
package com.quasavio.ee.core_ui.pulsating_circles

data class Config(
    val circles: List<CircleConfig>
) {
    companion object {

        /**
         * Four circles of seven frames each. In every list ts rises strictly and ends at 3002, so
         * all circles share one final ts. Each circle holds scale 1 at alpha .6, grows to its own
         * peak (26.4, 17.6, 9.2, 3.6) while alpha falls to .03, then fades to .01 and snaps back
         * to scale 1 at alpha .6 between ts 3001 and 3002. The outer two circles begin growing at
         * ts 500, the third at 1000 and the innermost at 1499, so smaller circles start later.
         */
        val DEFAULT = Config(
            circles = listOf(
                CircleConfig(
                    frames = listOf(
                        CircleFrameConfig(1f, .6f, 0),
                        CircleFrameConfig(1f, .6f, 500),
                        CircleFrameConfig(26.4f, .03f, 1500),
                        CircleFrameConfig(26.4f, .03f, 2500),
                        CircleFrameConfig(26.4f, .01f, 3000),
                        CircleFrameConfig(26.4f, .01f, 3001),
                        CircleFrameConfig(1f, .6f, 3002)
                    )
                ),
                CircleConfig(
                    frames = listOf(
                        CircleFrameConfig(1f, .6f, 0),
                        CircleFrameConfig(1f, .6f, 500),
                        CircleFrameConfig(17.6f, .03f, 1500),
                        CircleFrameConfig(17.6f, .03f, 2500),
                        CircleFrameConfig(17.6f, .01f, 3000),
                        CircleFrameConfig(17.6f, .01f, 3001),
                        CircleFrameConfig(1f, .6f, 3002)
                    )
                ),
                CircleConfig(
                    frames = listOf(
                        CircleFrameConfig(1f, .6f, 0),
                        CircleFrameConfig(1f, .6f, 1000),
                        CircleFrameConfig(9.2f, .03f, 2000),
                        CircleFrameConfig(9.2f, .03f, 2500),
                        CircleFrameConfig(9.2f, .01f, 3000),
                        CircleFrameConfig(9.2f, .01f, 3001),
                        CircleFrameConfig(1f, .6f, 3002)
                    )
                ),
                CircleConfig(
                    frames = listOf(
                        CircleFrameConfig(1f, .6f, 0),
                        CircleFrameConfig(1f, .6f, 1499),
                        CircleFrameConfig(3.6f, .03f, 2499),
                        CircleFrameConfig(3.6f, .03f, 2500),
                        CircleFrameConfig(3.6f, .01f, 3000),
                        CircleFrameConfig(3.6f, .01f, 3001),
                        CircleFrameConfig(1f, .6f, 3002),
                    )
                )
            )
        )
    }
}
