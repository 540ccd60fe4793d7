/*
 * Models the application-settings payload for kotlinx.serialization. The top-level class maps
 * upper-case JSON keys to Kotlin properties and nests three smaller config classes, which use
 * lower-case snake keys. Every property is nullable with a null default, so a key that is missing
 * or sent as null decodes to null instead of failing, and callers must supply their own fallback.
 * Decoding does no validation of ranges or of consistency between fields.
 */
package com.quasavio.ee.shared.core.data.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName strings fix the wire keys, so Kotlin properties can be renamed freely
 * (PROMO_ALLOWED already maps to promoFeatureEnabled), but editing a SerialName changes which JSON
 * key is read. As a plain class rather than a data class it has no generated equals, hashCode or
 * copy, so decoded instances compare by identity.
 */
@Serializable
public class AppSettingsDTO(
    @SerialName("APP_USAGE_FORBIDDEN") val appUsageForbidden: Boolean? = null,
    @SerialName("APP_UPDATE_REQUIRED") val appUpdateRequired: Boolean? = null,
    @SerialName("APP_SETTINGS_UPDATE_INTERVAL") val appSettingsUpdateInterval: Int? = null,
    @SerialName("CAPTCHA_ENABLED") val captchaEnabled: Boolean? = null,
    @SerialName("BUBBLES_REFRESH_INTERVAL") val bubblesRefreshInterval: Long? = null,
    @SerialName("EMPTY_CATEGORY_REFRESH_INTERVAL_MS") val emptyCategoryRefreshIntervalMs: Long? = null,
    @SerialName("MAX_ALLOWED_BONUS_PERCENT") val maxAllowedBonusPercent: Float? = null,
    @SerialName("MAX_ALLOWED_ACTIVE_CREDIT_CARDS") val maxAllowedActiveCreditCards: Int? = null,
    @SerialName("FORUS_TOKENS_FEATURE_ENABLED") val forusTokensFeatureEnabled: Boolean? = null,
    @SerialName("FORUS_TOKENS_FEATURE_LIMITED") val forusTokensFeatureLimited: Boolean? = null,
    @SerialName("FORUS_TOKENS_TRANSFER_ENABLED") val forusTokensTransferEnabled: Boolean? = null,
    @SerialName("FORUS_TOKENS") val forusTokens: ForusTokensConfig? = null,
    @SerialName("ACTIVE_TASK_REFRESH_INTERVAL") val activeTaskRefreshInterval: Int? = null,
    @SerialName("ROUTE_REFRESH_INTERVAL") val routeRefreshInterval: Int? = null,
    @SerialName("MULTISTEP_ALLOWED") val multiStepAllowed: Boolean? = null,
    @SerialName("SHARE_TRIP_ENABLED") val shareTripEnabled: Boolean? = null,
    @SerialName("PROMO_ALLOWED") val promoFeatureEnabled: Boolean? = null,
    @SerialName("CARSHARING_ENABLED") val isCarSharingEnabled: Boolean? = null,
    @SerialName("CARSHARING_URL") val carSharingUrl: String? = null,
    @SerialName("CARSHARING_MAP_ENABLED") val isCarSharingMapEnabled: Boolean? = null,
    @SerialName("CARSHARING_LOGIN_URL") val carSharingLoginUrl: String? = null,
    @SerialName("CARSHARING_MIN_IMAGE_WIDTH_RATIO") val carSharingMinImageWidthRatio: Float? = null,
    @SerialName("FOODORDERING_ENABLED") val foodOrderingEnabled: Boolean? = null,
    @SerialName("FOODORDERING_URL") val foodOrderingUrl: String? = null,
    @SerialName("SCOOTERS_ENABLED") val scootersEnabled: Boolean? = null,
    @SerialName("SCOOTERS_URL") val scootersUrl: String? = null,
    @SerialName("DELIVERY_ENABLED") val deliveryEnabled: Boolean? = null,
    @SerialName("RIDE_REASON_REQUIRED") val rideReasonRequired: Boolean? = null,
    @SerialName("ORDER_TIPS_CONFIG") val orderTipsConfig: OrderTipsConfig? = null,
    @SerialName("SCHEDULE_ORDERS_CONFIG") val scheduleOrdersConfig: ScheduleOrdersConfig? = null,
) {
    // Read from FORUS_TOKENS. If that key is missing, the whole config is null, and when present
    // each inner field can still be null on its own.
    @Serializable
    public class ForusTokensConfig(
        @SerialName("marketplace_enabled") val marketplaceEnabled: Boolean? = null,
        @SerialName("transfer_sender_min_balance_amount")
        val transferSenderMinBalanceAmount: Float? = null,
        @SerialName("transfer_receiver_min_balance_amount")
        val transferReceiverMinBalanceAmount: Float? = null,
        @SerialName("transfer_pin_code_interval_s") val transferPinCodeIntervalS: Int? = null,
        @SerialName("show_average_token_price") val showAverageTokenPrice: Boolean? = null,
        @SerialName("show_portfolio_price") val showPortfolioPrice: Boolean? = null,
        @SerialName("contacts_captcha_required") val contactsCaptchaRequired: Boolean? = null
    )

    // The defaults list may be null, empty or of any length, and nothing here checks that its
    // entries lie between min and max.
    @Serializable
    public class OrderTipsConfig(
        @SerialName("defaults") val defaults: List<Float>? = null,
        @SerialName("min") val min: Float? = null,
        @SerialName("max") val max: Float? = null
    )

    // Nothing here checks that the min and max scheduled values are in order or that allowed is
    // set when limits are given.
    @Serializable
    public class ScheduleOrdersConfig(
        @SerialName("allowed") val allowed: Boolean? = null,
        @SerialName("max_scheduled") val maxScheduled: Int? = null,
        @SerialName("min_scheduled_date_s") val minScheduledDateS: Int? = null,
        @SerialName("max_scheduled_date_s") val maxScheduledDateS: Int? = null
    )
}
