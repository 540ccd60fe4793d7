/*
 * Adds exactly five items to the given lazy list scope and reads no data, so every call yields the
 * same row. Each item is a 110 by 100 dp box. The box is clipped to 12 dp rounded corners and then
 * given shimmerBackground.
 */
package com.quasavio.ee.trip.ui.categories

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.util.shimmerBackground

private object CategoriesBlockSkeletonList : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        listScope.items(5) {
        // Clip is applied before shimmerBackground so that anything it draws stays inside the
        // rounded shape.
        Box(
            Modifier
                .size(width = 110.dp, height = 100.dp)
                .clip(RoundedCornerShape(12.dp))
                .shimmerBackground()
        )
        }
    }
}
