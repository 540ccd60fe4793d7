/*
 * Holds the string keys that the trip feature uses to name its text and image entries, split into
 * a Text object and an Image object. Every value is a compile-time const String, so it can be used
 * in annotations and when branches. Renaming a key here changes it for every caller. The strings
 * are identifiers rather than display text, so each must match an entry defined elsewhere; nothing
 * here checks that.
 */
package com.quasavio.ee.shared.trip

object TripConstants {
    /**
     * Text keys. Some constant names start with short prefixes such as Sch, AS and RR. Any lookup
     * sees only the key value, never the constant name, so a constant can be renamed without
     * changing which entry it resolves to.
     */
    object Text {
        const val ConfirmButtonTitle = "home_confirm_category_button_title"
        const val ConfirmDealButtonTitle = "home_confirm_category_deal_button_title"

        const val CancellationFee = "trip_cancellation_fee_title"

        const val FinishedTripTitle = "ride_finished_title"

        const val TipsTitleTipped = "tips_buttons_title_tipped"
        const val TipsDescriptionAfterTrip = "tips_buttons_description_after_trip"
        const val TipsTitleDefault = "tips_buttons_title"
        const val TipsDescriptionDefault = "tips_buttons_description"
        const val TipsCustomAmountButton = "tips_custom_amount_button"
        const val TipsAmountInputSupportingText = "tips_amount_input_supporting_text"

        const val AddCommentDeliveryInputPlaceholder = "trip_add_comment_screen_delivery_input_placeholder"
        const val AddCommentDealInputPlaceholder = "trip_add_comment_screen_deal_input_placeholder"
        const val RRCommentInputPlaceholder = "type_your_message"
        const val DeleteTripAlertMessage = "trip_details_delete_ride_alert_message"
        const val DeleteTripAlertTitle = "trip_details_delete_ride_alert_title"
        const val DeleteTripSuccess = "trip_details_delete_ride_success"
        const val HistoryReceiptSent = "trip_details_receipt_sent"
        const val HistoryUnknownDestination = "unknown_destination"

        const val CategoriesDealTitle = "deal_category_offer_price_title"
        const val CategoriesDealDesription = "deal_category_offer_price_description"
        const val CategoriesDeliveryTitle = "delivery_category_offer_price_title"
        const val CategoriesDeliveryDesription = "delivery_category_offer_price_description"
        const val ASRequestingStatus = "trip_autosearch_requesting_message"
        const val ASSearchingStatus = "trip_autosearch_searching_message"
        const val SchConfirmBooking = "trip_scheduled_confirm_booking"

        const val SchCancelAlertTitle = "trip_scheduled_cancel_alert_title"
        const val SchCancelAlertMessage = "trip_scheduled_cancel_alert_message"
        const val SchCancelAlertPrimary = "trip_scheduled_cancel_alert_action_primary"
        const val SchCancelAlertSecondary = "trip_scheduled_cancel_alert_action_secondary"
        const val SchEditDisabledTitle = "trip_scheduled_edit_disabled_title"
        const val SchEditDisabledMessage = "trip_scheduled_edit_disabled_message"
        /**
         * This key reuses an entry under the driver_details prefix rather than a trip_scheduled
         * one. Changing that shared entry also changes the label of this action.
         */
        const val SchEditDisabledAction = "driver_details_close_button_title"
        const val SchDispTripInfoTitle = "trip_scheduled_dispatcher_info_title"
    }

    /**
     * Image keys. The car images share the img_category_car_ prefix, while the category icons use
     * an ic_ prefix and a trailing number. That trailing number is part of the key and must be
     * kept exactly.
     */
    object Image {
        const val CategoryCarStandard = "img_category_car_standard"
        const val CategoryCarPremium = "img_category_car_premium"
        const val CategoryCarComfort = "img_category_car_comfort"
        const val CategoryCarXl = "img_category_car_xl"
        const val CategoryCarElectric = "img_category_car_electric"
        const val CategoryCarTaxi = "img_category_car_taxi"
        const val CategoryCarKids = "img_category_car_kids"
        const val CategoryCarEconomy = "img_category_car_economy"
        const val CategoryCarTaxiComfort = "img_category_car_taxi_comfort"
        const val CategoryCarForusFleet = "img_category_car_forus_fleet"
        const val CategoryCarForusTakso = "img_category_car_forus_takso"

        const val CategoryIconWheelchair = "ic_wheelchair_12"
        const val CategoryIconKids = "ic_teddy_bear_24"
        const val CategoryIconPets = "ic_paw_24"
        const val CategoryIconAssist = "ic_heart_24"
        const val CategoryIconDelivery = "ic_pack_12"
        const val CategoryIconDeal = "ic_handshake_30"

        const val SchCancelAlert = "img_scheduled_cancel"
    }
}
