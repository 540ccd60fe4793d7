/*
 * Builds display text and an icon background colour for a queue app category from its flag string.
 * forAppCategory picks string resource ids and a colour by matching the flag. It then prefers the
 * category's own title and description, falls back to the resolved resources, and uses an empty
 * string if neither exists. Resources come from the App instance, so it must be set before this is
 * called.
 */
package com.quasavio.ee.business.categories

import android.content.res.Resources
import android.graphics.Color
import androidx.annotation.ColorInt
import com.quasavio.ee.App
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.data.entity.QueueAppCategory
import com.quasavio.ee.ui.common.Colors

/**
 * Static display resources (title, description, icon background colour) for a [QueueAppCategory],
 * resolved from the category flag.
 */
data class CategoryStaticResources(val title: String, val description: String, @ColorInt val iconBgColor: Int) {
	companion object {

		@ColorInt
		val DEFAULT_CAR_BG_COLOR = Color.argb(255, 255, 211, 0)

		@ColorInt
		val BETTER_CAR_BG_COLOR = Colors.BRAND_RED

		@ColorInt
		val XL_CAR_BG_COLOR = Colors.BRAND_PURPLE

		@ColorInt
		val PETS_CAR_BG_COLOR = Color.argb(255, 151, 212, 175)

		@ColorInt
		val KIDS_CAR_BG_COLOR = Color.argb(255, 222, 186, 239)

		@ColorInt
		val ASSIST_CAR_BG_COLOR = Color.argb(255, 0, 76, 151)

		@ColorInt
		val BADGE_CAR_BG_COLOR = Color.argb(255, 123, 156, 255)

		/**
		 * Matching is exact and case-sensitive, so "Maybach" matches but "maybach" does not.
		 */
		fun forAppCategory(category: QueueAppCategory): CategoryStaticResources {
			// A flag that no branch matches keeps this colour, and both resource ids stay null.
			var carColor = DEFAULT_CAR_BG_COLOR
			var title: Int? = null
			var description: Int? = null

			// Several flags share a colour; for example minivan, premium, forus_taxi and Maybach
			// all use XL_CAR_BG_COLOR.
			when (category.flag) {
				"minivan" -> {
					title = R.string.home_category_minivan_title
					description = R.string.home_category_minivan_description
					carColor = XL_CAR_BG_COLOR
				}
				"comfort" -> {
					title = R.string.home_category_comfort_title
					description = R.string.home_category_comfort_description
					carColor = BETTER_CAR_BG_COLOR
				}
				"premium" -> {
					title = R.string.home_category_premium_title
					description = R.string.home_category_premium_description
					carColor = XL_CAR_BG_COLOR
				}
				"econom" -> {
					title = R.string.home_category_economy_title
					description = R.string.home_category_economy_description
					carColor = DEFAULT_CAR_BG_COLOR
				}
				"kid" -> {
					// Only the colour is set here, so the title and description must come from the
					// category itself or end up empty.
					carColor = KIDS_CAR_BG_COLOR
				}
				"pet" -> {
					carColor = PETS_CAR_BG_COLOR
				}
				"forus_taxi" -> {
					carColor = XL_CAR_BG_COLOR
				}
				"electro" -> {
					title = R.string.home_category_electro_title
					description = R.string.home_category_electro_description
					carColor = BADGE_CAR_BG_COLOR
				}
				"tulika" -> {
					title = R.string.home_category_tulika_title
					description = R.string.home_category_tulika_description
					carColor = DEFAULT_CAR_BG_COLOR
				}
				"Maybach" -> {
					carColor = XL_CAR_BG_COLOR
				}
				"assist" -> {
					carColor = ASSIST_CAR_BG_COLOR
				}
			}
			// Reads the resources from the App singleton, not from a passed-in context.
			val res: Resources = App.instance.resources
			// For example, flag "comfort" with a null title yields the comfort title string; a
			// category title "X" yields "X"; an unknown flag with a null title yields "".
			return CategoryStaticResources(category.title ?: title?.let { res.getString(it) } ?: "", category.description
					?: description?.let { res.getString(it) } ?: "", carColor)
		}
	}
}
