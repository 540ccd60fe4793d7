package com.quasavio.ee.shared.us_token.presentation.stakeholder

/**
 * One state per onboarding step; onStateUpdate moves to the other step.
 */
internal sealed class StakeholderOnboardingUiState(
    val onStateUpdate: () -> Unit,
)

internal class StakeholderOnboardingSharesUiState(
    onStateUpdate: () -> Unit,
) : StakeholderOnboardingUiState(onStateUpdate)

internal class StakeholderOnboardingTokenUiState(
    onStateUpdate: () -> Unit,
    val onRegisterTokenClick: () -> Unit,
    val onRegisterLaterClick: () -> Unit,
) : StakeholderOnboardingUiState(onStateUpdate)
