package com.quasavio.ee.presentation

import android.content.Context
import android.graphics.Typeface
import android.view.View

// Plain-argument forms of the view and font extensions, called as setGone(view, true) or
// fontMontserratBold(context). Their JVM signatures equal the extensions', hence this file.

fun setGone(view: View, gone: Boolean) = view.setGone(gone)

fun setInvisible(view: View, invisible: Boolean) = view.setInvisible(invisible)

fun setElevationCompat(view: View, elevation: Float) = view.setElevationCompat(elevation)

fun getSelectableItemBackgroundId(context: Context): Int = context.getSelectableItemBackgroundId()

fun fontMontserratBold(context: Context): Typeface = context.fontMontserratBold()

fun fontMontserratSemiBold(context: Context): Typeface = context.fontMontserratSemiBold()

fun fontMontserratMedium(context: Context): Typeface = context.fontMontserratMedium()

fun fontFiraSansMedium(context: Context): Typeface? = context.fontFiraSansMedium()

fun fontFiraSansMedium3(context: Context): Typeface? = context.fontFiraSansMedium3()

fun fontFiraSansBold2(context: Context): Typeface? = context.fontFiraSansBold2()
