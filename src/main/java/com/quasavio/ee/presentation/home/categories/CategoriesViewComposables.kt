package com.quasavio.ee.presentation.home.categories

import androidx.compose.runtime.Composable
import com.quasavio.ee.feature.categories.presentation.CategoriesSkeleton

// Placeholder content shown while categories are loading
val categoriesSkeletonContent: @Composable () -> Unit = { CategoriesSkeleton() }
