package com.quasavio.ee.core_ui.theme

/**
 * Lower-case names for the shades in Color.kt, as most screens import them.
 */
val primary = Primary
val primary50 = Primary50
val primary400 = Primary400
val primary600 = Primary600
val secondary = Secondary
val secondary500 = Secondary500
val secondary700 = Secondary700
val plumPurple400 = PlumPurple400
val plumInput = PlumInput
val plumInputFocused = PlumInputFocused
val plumInputLight = PlumInputLight
val zombieGrey50 = ZombieGrey50
val zombieGrey100 = ZombieGrey100
val zombieGrey200 = ZombieGrey200
val zombieGrey300 = ZombieGrey300
val zombieGrey500 = ZombieGrey500
val zombieGrey600 = ZombieGrey600
val zombieGrey800 = ZombieGrey800
val zombieGrey900 = ZombieGrey900
val zombieGreyA100 = ZombieGreyA100
val zombieGreyA700 = ZombieGreyA700
val tokenLightPurple = TokenLightPurple

/**
 * The palette has no separate leaf scale; its green scale stands in.
 */
val Leaf500 = CoolCucumberGreen300
