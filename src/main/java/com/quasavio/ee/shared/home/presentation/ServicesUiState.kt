package com.quasavio.ee.shared.home.presentation

data class ServicesUiState(
    val services: List<ServiceItemUiState> = emptyList(),
    val clusters: List<ServiceClusterUiState> = emptyList(),
    val onBoardingAlertState: ServiceOnBoardingAlertState? = null,
) {
    /**
     * Counts only services, so a state holding clusters alone still reports false.
     */
    val hasAnyService: Boolean
        get() = services.isNotEmpty()
}
