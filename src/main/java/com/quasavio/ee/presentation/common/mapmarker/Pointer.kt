/*
 * Holds a marker's anchor position as a horizontal and a vertical value, each `START`, `CENTER` or
 * `END`, read through `isLeft`, `isRight` and `isTop`. `makePair` chooses positions for two
 * markers from how far apart their latitudes and longitudes are.
 */
package com.quasavio.ee.presentation.common.mapmarker

import com.google.android.gms.maps.model.LatLng
import kotlin.math.abs

class Pointer constructor(
    private val xPos: Int,
    private val yPos: Int
) {
    companion object {
        const val START = 0
        const val CENTER = 1
        const val END = 2

        /**
         * Not left, right or top: the anchor is centered below the title.
         */
        fun makeDefault() = Pointer(CENTER, END)

        @Suppress("MagicNumber")
        fun makePair(ll1: LatLng, ll2: LatLng): Pair<Pointer, Pointer> {
            val latDiff = ll1.latitude - ll2.latitude

            var x1 = CENTER
            var x2 = CENTER
            var y1: Int
            var y2: Int

            // The larger latitude always gets `END`. The other gets `END` only when the gap
            // exceeds 0.01, otherwise `START`. Example: 10.000 and 10.005 go to the else branch,
            // giving `y2 = END` and `y1 = START`.
            if (ll1.latitude > ll2.latitude) {
                y1 = END
                y2 = if (abs(latDiff) > 0.01) {
                    END
                } else {
                    START
                }
            } else {
                y2 = END
                y1 = if (abs(latDiff) > 0.01) {
                    END
                } else {
                    START
                }
            }

            // Longitudes more than 0.005 apart send the larger to `END` and the smaller to
            // `START`, and closer ones stay `CENTER`.
            if (abs(ll1.longitude - ll2.longitude) > 0.005 &&
                ll1.longitude > ll2.longitude) {
                x1 = END
                x2 = START
            } else if (abs(ll1.longitude - ll2.longitude) > 0.005 &&
                ll1.longitude < ll2.longitude) {
                x1 = START
                x2 = END
            }

            return Pointer(x1, y1) to Pointer(x2, y2)
        }
    }

    val isLeft: Boolean get() = xPos == START
    val isRight: Boolean get() = xPos == END
    /**
     * Any `yPos` other than `START`, including `END`, reads as not top.
     */
    val isTop: Boolean get() = yPos == START
}
