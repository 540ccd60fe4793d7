/*
 * Turns an optional remote settings payload into an immutable AppSettings value in which every
 * field has a usable value. fromRemote reads each DTO field and converts raw numbers into Duration
 * using that field's own unit. It falls back to a fixed default whenever the DTO or the field is
 * null. Feature URLs are kept only when their matching enable flag is true and the text is not
 * blank, so a consumer can read a null URL as that feature being off. The derived getters
 * re-express some durations as whole milliseconds or seconds for callers that need plain Long
 * values.
 */
package com.quasavio.ee.shared.core.domain.model

import com.quasavio.ee.shared.core.data.api.model.AppSettingsDTO
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Holds one resolved configuration with intervals already typed as Duration, so the raw units of
 * the remote payload matter only inside fromRemote.
 */
data class AppSettings(
    val appUsageForbidden: Boolean,
    val appUpdateRecommended: Boolean,
    val appMaxSignInAttempts: Int,
    val appSettingsUpdateInterval: Duration,
    val captchaEnabled: Boolean,
    val maxAllowedActiveCreditCards: Int,
    val maxAllowedBonusPercent: Float,
    val categoriesRefreshInterval: Duration,
    val categoriesBusyRefreshInterval: Duration,
    val tripRefreshInterval: Duration,
    val tripRouteRefreshInterval: Duration,
    val multiStepTripAllowed: Boolean,
    val shareTripEnabled: Boolean,
    val usTokenFeatureEnabled: Boolean,
    val usTokenFeatureLimited: Boolean,
    val usTokenTransferEnabled: Boolean,
    val usTokenBillboardEnabled: Boolean,
    val usTokenTransferResendCodeInterval: Duration,
    val usTokenTransferSenderMinimalAmount: Float,
    val usTokenTransferRecipientMinimalAmount: Float,
    val usTokenShowAverageTokenPrice: Boolean,
    val usTokenShowPortfolioPrice: Boolean,
    val usTokenMarketplaceContactsCaptchaRequired: Boolean,
    val promoFeatureEnabled: Boolean,
    val carSharingUrl: String?,
    val carSharingLoginUrl: String?,
    val isCarSharingMapEnabled: Boolean,
    val carSharingMinImageWidthRatio: Float,
    val foodOrderingUrl: String?,
    val scootersUrl: String?,
    val deliveryEnabled: Boolean,
    val contractRideReasonRequired: Boolean,
    val orderTipsEnabled: Boolean,
    val orderTipsAmountMin: Float,
    val orderTipsAmountMax: Float,
    val orderTipsDecimals: Int,
    val orderTipsDefaultAmounts: List<Float>,
    val scheduledTripsFeatureEnabled: Boolean,
    val scheduledTripsMaxCount: Int,
    val scheduledTripsMinDelayFromNow: Duration,
    val scheduledTripsMaxDelay: Duration,
) {
    // Drops any sub-millisecond part, so the 15000 ms default yields 15000.
    val categoriesRefreshIntervalMs: Long get() = categoriesRefreshInterval.inWholeMilliseconds
    val categoriesBusyRefreshIntervalMs: Long get() = categoriesBusyRefreshInterval.inWholeMilliseconds

    // Truncates toward zero, so the 60 s default gives 60, while a 1500 ms interval would give 1.
    val tripRefreshIntervalS: Long get() = tripRefreshInterval.inWholeSeconds
    // Uses the same truncation, so the 20 s default gives 20.
    val tripRouteRefreshIntervalS: Long get() = tripRouteRefreshInterval.inWholeSeconds

    companion object {
        /**
         * Passing null, the default argument, yields the full default set. That means a 5 minute
         * settings refresh, captcha on, zero active cards and a 15 percent bonus cap. Tips run
         * from 0.5 to 25 with presets 1 and 2, and scheduled trips are off, with one slot between
         * 45 minutes and 48 hours ahead. appMaxSignInAttempts and orderTipsDecimals ignore the DTO
         * and are always 10 and 1. A null enable flag counts as disabled for the URL and car
         * sharing map fields. orderTipsEnabled is true whenever orderTipsConfig is present, even
         * if its own fields are null.
         */
        fun fromRemote(
            dto: AppSettingsDTO? = null
        ): AppSettings = AppSettings(
            appUsageForbidden = dto?.appUsageForbidden ?: false,
            appUpdateRecommended = dto?.appUpdateRequired ?: false,
            appMaxSignInAttempts = 10,
            appSettingsUpdateInterval = dto?.appSettingsUpdateInterval?.milliseconds
                ?: 5.minutes,
            captchaEnabled = dto?.captchaEnabled ?: true,
            maxAllowedActiveCreditCards = dto?.maxAllowedActiveCreditCards ?: 0,
            maxAllowedBonusPercent = dto?.maxAllowedBonusPercent ?: 15f,
            categoriesRefreshInterval = (dto?.bubblesRefreshInterval ?: 15000L).milliseconds,
            categoriesBusyRefreshInterval = (dto?.emptyCategoryRefreshIntervalMs ?: 15000L).milliseconds,
            tripRefreshInterval = (dto?.activeTaskRefreshInterval ?: 60).seconds,
            tripRouteRefreshInterval = (dto?.routeRefreshInterval ?: 20).seconds,
            multiStepTripAllowed = dto?.multiStepAllowed ?: false,
            shareTripEnabled = dto?.shareTripEnabled ?: false,
            usTokenFeatureEnabled = dto?.forusTokensFeatureEnabled ?: false,
            usTokenFeatureLimited = dto?.forusTokensFeatureLimited ?: false,
            usTokenTransferEnabled = dto?.forusTokensTransferEnabled ?: false,
            usTokenBillboardEnabled = dto?.forusTokens?.marketplaceEnabled ?: false,
            usTokenTransferResendCodeInterval = (dto?.forusTokens?.transferPinCodeIntervalS ?: 45).seconds,
            usTokenTransferSenderMinimalAmount = dto?.forusTokens?.transferSenderMinBalanceAmount
                ?: 1f,
            usTokenTransferRecipientMinimalAmount = dto?.forusTokens?.transferReceiverMinBalanceAmount
                ?: 1f,
            usTokenShowAverageTokenPrice = dto?.forusTokens?.showAverageTokenPrice ?: false,
            usTokenShowPortfolioPrice = dto?.forusTokens?.showPortfolioPrice ?: false,
            usTokenMarketplaceContactsCaptchaRequired = dto?.forusTokens?.contactsCaptchaRequired
                ?: false,
            promoFeatureEnabled = dto?.promoFeatureEnabled ?: false,
            carSharingUrl = dto?.carSharingUrl
                ?.takeIf { (it.isNotBlank()) }
                ?.takeIf { dto.isCarSharingEnabled == true },
            carSharingLoginUrl = dto?.carSharingLoginUrl
                ?.takeIf { (it.isNotBlank()) }
                ?.takeIf { dto.isCarSharingEnabled == true },
            isCarSharingMapEnabled = dto?.isCarSharingMapEnabled == true && dto.isCarSharingEnabled == true,
            carSharingMinImageWidthRatio = dto?.carSharingMinImageWidthRatio
                ?: 0.6f,
            foodOrderingUrl = dto?.foodOrderingUrl
                ?.takeIf { (it.isNotBlank()) }
                ?.takeIf { dto.foodOrderingEnabled == true },
            scootersUrl = dto?.scootersUrl
                ?.takeIf { (it.isNotBlank()) }
                ?.takeIf { dto.scootersEnabled == true },
            deliveryEnabled = dto?.deliveryEnabled ?: false,
            contractRideReasonRequired = dto?.rideReasonRequired ?: false,
            orderTipsEnabled = dto?.orderTipsConfig != null,
            orderTipsAmountMin = dto?.orderTipsConfig?.min ?: 0.5f,
            orderTipsAmountMax = dto?.orderTipsConfig?.max ?: 25f,
            orderTipsDecimals = 1,
            orderTipsDefaultAmounts = dto?.orderTipsConfig?.defaults ?: listOf(1f, 2f),
            scheduledTripsFeatureEnabled = dto?.scheduleOrdersConfig?.allowed ?: false,
            scheduledTripsMaxCount = dto?.scheduleOrdersConfig?.maxScheduled ?: 1,
            scheduledTripsMinDelayFromNow = dto?.scheduleOrdersConfig?.minScheduledDateS?.seconds
                ?: 45.minutes,
            scheduledTripsMaxDelay = dto?.scheduleOrdersConfig?.maxScheduledDateS?.seconds
                ?: 48.hours,
        )
    }
}
