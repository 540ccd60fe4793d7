/*
 * Assigns each string key a color drawn at random from a fixed palette and caches it, so repeated
 * lookups for the same key return the same color for as long as the object lives. Nothing is
 * persisted, so a new process may pick different colors.
 */
package com.quasavio.ee.core_ui.icon

import androidx.compose.ui.graphics.Color
import com.quasavio.ee.core_ui.theme.AlgalFuel
import com.quasavio.ee.core_ui.theme.BeniukonBronze
import com.quasavio.ee.core_ui.theme.BlueGrey
import com.quasavio.ee.core_ui.theme.BlueHorizon
import com.quasavio.ee.core_ui.theme.Boyzone
import com.quasavio.ee.core_ui.theme.C64Ntsc
import com.quasavio.ee.core_ui.theme.Desire
import com.quasavio.ee.core_ui.theme.Flirtatious
import com.quasavio.ee.core_ui.theme.FusionRed
import com.quasavio.ee.core_ui.theme.GloomyPurple
import com.quasavio.ee.core_ui.theme.HighBlue
import com.quasavio.ee.core_ui.theme.LighterPurple
import com.quasavio.ee.core_ui.theme.MaximumBlueGreen
import com.quasavio.ee.core_ui.theme.NycTaxi
import com.quasavio.ee.core_ui.theme.OrangeHibiscus
import com.quasavio.ee.core_ui.theme.ReptileGreen
import com.quasavio.ee.core_ui.theme.RoyalBlue
import com.quasavio.ee.core_ui.theme.TurquoiseTopaz
import kotlin.random.Random

object ColorIcon {
    /**
     * Cache from key to chosen color; entries are never removed, so it grows by one per distinct
     * key.
     */
    private val map: MutableMap<String, Color> = mutableMapOf()

    /**
     * Eighteen theme colors; distinct keys can land on the same one.
     */
    private val palette = listOf(
        FusionRed,
        OrangeHibiscus,
        Flirtatious,
        ReptileGreen,
        MaximumBlueGreen,
        Desire,
        BeniukonBronze,
        NycTaxi,
        AlgalFuel,
        TurquoiseTopaz,
        HighBlue,
        C64Ntsc,
        LighterPurple,
        BlueGrey,
        Boyzone,
        RoyalBlue,
        GloomyPurple,
        BlueHorizon,
    )

    /** Returns a random palette color, remembered per key. */
    fun colorForKey(key: String): Color = map.getOrPut(key) {
        // nextInt(18) yields an index from 0 to 17, so every palette entry can be picked.
        palette[Random.nextInt(palette.size)]
    }
}
