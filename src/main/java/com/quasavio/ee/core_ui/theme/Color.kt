/*
 * Holds the app's color palette as top-level Compose Color constants in 0xAARRGGBB form: two brand
 * shade scales, semantic aliases that point at those shades, a neutral scale, pale input tints and
 * a set of single accent colors. Theme.kt builds its light Material palette from the Primary and
 * Secondary aliases, so changing those shades changes the whole theme.
 */
package com.quasavio.ee.core_ui.theme

import androidx.compose.ui.graphics.Color

// ── Individual shade vals ─────────────────────────────────────────────────────
// Plum / Purple — primary scale
val PlumPurple50                    = Color(0xFFDEBAEF)
/**
 * The plum shades darken as the number rises, from the near-white tint at 50 to the near-black at
 * 900.
 */
val PlumPurple100                   = Color(0xFFB9A5DF)
val PlumPurple200                   = Color(0xFFA388C4)
val PlumPurple300                   = Color(0xFF896DAC)
val PlumPurple400                   = Color(0xFF795B9C)
val PlumPurple500                   = Color(0xFF654789)
val PlumPurple600                   = Color(0xFF543A79)
val PlumPurple700                   = Color(0xFF402962)
val PlumPurple800                   = Color(0xFF2F174C)
val PlumPurple900                   = Color(0xFF1B0435)

// Tulip / Red — secondary scale
val TulipRed50                      = Color(0xFFFFE8EE)
/**
 * The red scale also starts from a pale tint at 50 and ends at the deepest red at 900.
 */
val TulipRed100                     = Color(0xFFFDCAD4)
val TulipRed200                     = Color(0xFFEE959E)
val TulipRed300                     = Color(0xFFE56E7C)
val TulipRed400                     = Color(0xFFF34A5C)
val TulipRed500                     = Color(0xFFF93245)
val TulipRed600                     = Color(0xFFE82943)
val TulipRed700                     = Color(0xFFD5193C)
val TulipRed800                     = Color(0xFFC91235)
val TulipRed900                     = Color(0xFFBB0028)

// ── Semantic aliases ──────────────────────────────────────────────────────────
// Primary  = PlumPurple800  (2F174C)
// Secondary= TulipRed800    (C91235)
val Primary  = PlumPurple800
/**
 * Aliases hold the same Color values as their shades, so editing a shade's literal also changes
 * every alias bound to it.
 */
val Primary50                = PlumPurple50
val Primary400               = PlumPurple400
val Primary600               = PlumPurple600
/**
 * Secondary is also used as the Material error color in Theme.kt, so errors and secondary accents
 * share this red.
 */
val Secondary                = TulipRed800
val Secondary500               = TulipRed500
val Secondary700                = TulipRed700

val Secondary900                = TulipRed900

// Zombie / Grey — neutral scale
val ZombieGrey50                    = Color(0xFFFAFAFA)
/**
 * The A-suffixed entries are separate shades with their own literals, not tints computed from the
 * plain step of the same number.
 */
val ZombieGreyA50                   = Color(0xFFFCFCFC)
val ZombieGrey100                   = Color(0xFFF5F5F7)
val ZombieGreyA100                  = Color(0xFFF1EFF7)
val ZombieGrey200                   = Color(0xFFF1ECF8)
val ZombieGreyA200                  = Color(0xFFF2E8FF)
val ZombieGrey300                   = Color(0xFFEBE6F2)
val ZombieGrey400                   = Color(0xFFEEEEF1)
val ZombieGrey500                   = Color(0xFFE9E9EB)
val ZombieGrey600                   = Color(0xFFDADADD)
val ZombieGrey700                   = Color(0xFFDFDAE5)
val ZombieGreyA700                  = Color(0xFFD2CADE)
val ZombieGrey800                   = Color(0xFFB6AFC0)
val ZombieGrey900                   = Color(0xFF7A6C8C)

// Cool Cucumber Green
val CoolCucumberGreen300            = Color(0xFF2ACC6B)
/**
 * The only translucent color here: alpha 0x30 is 48 of 255, about 19% opaque black, while every
 * other value uses alpha FF.
 */
val ShadowDark                      = Color(0x30000000)
/**
 * Three near-white purple tints: the focused one is slightly deeper than the plain one and the
 * light one is paler.
 */
val PlumInput                       = Color(0xFFF7F2FF)
val PlumInputFocused                = Color(0xFFF1E9FF)
val PlumInputLight                  = Color(0xFFFCFAFF)

/**
 * Each accent below is a single opaque color with no scale or alias, so changing one affects only
 * its direct references.
 */
val FusionRed                       = Color(0xFFFC5C65)
val OrangeHibiscus                  = Color(0xFFFD9644)
val Flirtatious                     = Color(0xFFFED330)
val ReptileGreen                    = Color(0xFF26DE81)
val MaximumBlueGreen                = Color(0xFF2BCBBA)
val Desire                          = Color(0xFFEB3B5A)
val BeniukonBronze                  = Color(0xFFFA8231)
val NycTaxi                         = Color(0xFFF7B731)
val AlgalFuel                       = Color(0xFF20BF6B)
val TurquoiseTopaz                  = Color(0xFF0FB9B1)
val HighBlue                        = Color(0xFF45AAF2)
val C64Ntsc                         = Color(0xFF4B7BEC)
val LighterPurple                   = Color(0xFFA55EEA)
val BlueGrey                        = Color(0xFF778CA3)
val Boyzone                         = Color(0xFF2D98DA)
val RoyalBlue                       = Color(0xFF3867D6)
val GloomyPurple                    = Color(0xFF8854D0)
val BlueHorizon                     = Color(0xFF4B6584)
val TokenLightPurple                = Color(0xFF9C2C83)
