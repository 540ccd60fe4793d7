/*
 * Holds the string keys the app reports to analytics: user property names, one user property
 * value, and event names. Each event object pairs its EVENT name with an optional nested Params
 * object, so callers write Events.X.EVENT alongside Events.X.Params.Y. Every entry is a
 * compile-time const String, so it is inlined at each use site. Several key strings repeat across
 * objects as separate constants, so changing a key means editing each copy.
 */
package com.quasavio.ee.shared.core_analytics_constants

/**
 * Analytics Constants
 *
 * Single source of truth for all analytics event names and parameters.
 */
object AnalyticsConstants {

    // User Properties
    object UserProperties {
        const val USER_TYPE = "user_type"
        /**
         * Same string as CarSharingWebOpened.Params.PHONE_NUMBER, but this one names a user
         * property; editing one leaves the other unchanged.
         */
        const val PHONE_NUMBER = "phone_number"
        const val DEVICE_LANGUAGE = "device_language"
        const val TOKEN_TERMS_ACCEPTED = "token_terms_accepted"
    }

    // User Property Values
    object Values {
        /**
         * The only value defined here for the USER_TYPE property.
         */
        const val USER_TYPE_RIDER = "rider"
    }

    // Events and their Parameters
    object Events {

        // Navigation event
        object Navigated {
            const val EVENT = "navigated"

            object Params {
                const val FROM = "from"
                const val TO = "to"
            }

            // Navigation sources
            object NavigationSources {
                const val US_TOKENS = "us_tokens"
                const val HOME = "home"
                const val CUSTOMER_SUPPORT = "customer_support"
                const val TRIP_HISTORY = "trip_history"
                const val PROFILE = "profile"
                const val PROMO = "promo"
                const val PAYMENT_SETTINGS = "payment_settings"
            }
        }

        // CarSharing events
        object CarSharingServiceOpened {
            /**
             * Has a name only and no Params object, so no custom parameter keys are defined for
             * this event.
             */
            const val EVENT = "carsharing_service_opened"
        }

        object CarSharingWebOpened {
            const val EVENT = "carsharing_web_opened"

            object Params {
                const val PHONE_NUMBER = "phone_number"
            }
        }

        object CarSharingCarOpened {
            const val EVENT = "carsharing_car_opened"

            object Params {
                const val CAR_MAKE = "car_make"
                const val CAR_MODEL = "car_model"
            }
        }

        object CarSharingStartBooking {
            const val EVENT = "carsharing_start_booking"

            object Params {
                const val CAR_MAKE = "car_make"
                const val CAR_MODEL = "car_model"
            }
        }

        // Scooter Service event
        object ScootersServiceOpened {
            const val EVENT = "scooter_service_opened"

            object Params {
                const val LOCATION = "location"
                const val TIME = "time"
            }
        }

        // Food Service event
        object FoodServiceOpened {
            const val EVENT = "food_service_opened"
        }

        // Delivery Service event
        object DeliveryServiceOpened {
            const val EVENT = "delivery_service_opened"

            object Params {
                const val IS_AGREEMENT_ACCEPTED = "is_agreement_accepted"
            }
        }

        // Ride hailing events
        object CardAdded {
            /**
             * Ride-hailing event names share the "rider_ride-hailing_" prefix; the strings, not
             * the Kotlin object names, are what get reported.
             */
            const val EVENT = "rider_ride-hailing_card_added"

            object Params {
                const val CARD_TYPE = "card_type"
                /**
                 * The Kotlin name differs from the key sent, "card_expiration_date". Renaming the
                 * constant leaves reported data unchanged, but changing the string reports under a
                 * new key.
                 */
                const val EXPIRY_DATE = "card_expiration_date"
            }
        }

        object PaymentMethodChanged {
            const val EVENT = "rider_ride-hailing_payment_method_changed"

            object Params {
                const val PAYMENT_METHOD = "payment_method"
            }
        }

        object RequestStart {
            const val EVENT = "rider_ride-hailing_request_start"

            object Params {
                const val FINAL_DESTINATION_ADDRESS = "final_destination_address"
                const val PAYMENT_METHOD = "payment_method"
            }
        }

        object RequestMade {
            const val EVENT = "rider_ride-hailing_request_made"

            object Params {
                /**
                 * CATEGORY is sent as "car_category", the same string TripCancelled uses for its
                 * CATEGORY.
                 */
                const val CATEGORY = "car_category"
                const val PAYMENT_METHOD = "payment_method"
            }
        }

        object TripCancelled {
            const val EVENT = "rider_ride-hailing_trip_cancelled"

            object Params {
                const val CANCEL_REASON = "cancel_reason"
                const val CATEGORY = "car_category"
                const val PAYMENT_METHOD = "payment_method"
            }
        }

        object RatingSent {
            const val EVENT = "rider_ride-hailing_rating_sent"

            object Params {
                const val RATING = "rating"
            }
        }

        /**
         * Rating5Sent and Rating1to3Sent carry no Params because the rating range is part of the
         * event name; RatingSent passes the value through RATING instead.
         */
        object Rating5Sent {
            const val EVENT = "rider_ride-hailing_rating_5_sent"
        }

        object Rating1to3Sent {
            const val EVENT = "rider_ride-hailing_rating_1-3_sent"
        }

        object TokensTransferOpened {
            const val EVENT = "rider_ride-hailing_tokens_transfer_opened"

            object Params {
                /**
                 * "total_token_amount" and "tokens_collection_status" repeat in TokensToggled and
                 * MarketplaceOpened, and "total_token_amount" again as TOTAL_TOKEN_AMOUNT in
                 * MarketplaceAskContacts. Each is a separate constant, so keeping the keys aligned
                 * means editing them together.
                 */
                const val TOTAL_AMOUNT = "total_token_amount"
                const val ELIGIBLE = "eligible_transfer"
                const val COLLECTION_STATUS = "tokens_collection_status"
            }
        }

        // Marketplace Events
        object TokensToggled {
            /**
             * Marketplace event names drop the "rider_ride-hailing_" prefix the ride-hailing
             * events use.
             */
            const val EVENT = "tokens_toggled"

            object Params {
                const val TOTAL_AMOUNT = "total_token_amount"
                const val COLLECTION_STATUS = "tokens_collection_status"
            }
        }

        object MarketplaceOpened {
            const val EVENT = "marketplace_opened"

            object Params {
                const val TOTAL_AMOUNT = "total_token_amount"
                const val COLLECTION_STATUS = "tokens_collection_status"
            }
        }

        object MarketplaceAskContacts {
            const val EVENT = "marketplace_ask_contacts"

            object Params {
                const val TOTAL_TOKEN_AMOUNT = "total_token_amount"
                /**
                 * Order details go under distinct order_ keys, kept apart from the user's
                 * total_token_amount.
                 */
                const val ORDER_TYPE = "order_type"
                const val ORDER_TOKEN_AMOUNT = "order_token_amount"
                const val ORDER_TOKEN_ANY_AMOUNT = "order_token_any_amount"
                const val ORDER_UNIT_PRICE = "order_unit_price"
                const val ORDER_TOTAL_PRICE = "order_total_price"
            }
        }
    }
}
