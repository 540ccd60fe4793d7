/*
 * Wraps one Service with short and long names, optional badges, an icon key, new and loading
 * flags, and a click callback.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core_services.domain.model.Service

data class ServiceItemUiState(
    val type: HomeServiceType,
    val nameShort: UiText,
    val nameLong: UiText,
    val badgeShort: UiText?,
    val badgeLong: UiText?,
    val iconKey: String,
    val isNew: Boolean,
    val isLoading: Boolean,
    val data: Service,
    val onClick: () -> Unit,
)
