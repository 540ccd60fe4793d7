/*
 * Groups car-sharing constants into three nested singletons. Text holds identifier strings for
 * labels, errors, alerts and pickers. Image holds image identifiers. Internal holds a numeric
 * interval, web addresses and literal API error messages. Every entry is a const val, so the
 * compiler inlines its value at each use site, and code that uses a value must be recompiled when
 * that value changes.
 */
package com.quasavio.ee.shared.car_sharing

object CarSharingConstants {
    /**
     * Values are snake_case identifiers, not sentences, and several names share one value:
     * SyncButtonContinue, GeneralErrorAlertPrimaryLabel and SignUpButtonContinue all equal
     * common_continue, so editing one of these strings does not change the others.
     */
    object Text {
        const val RatingPlaceholder = "car_sharing_home_details_rating_placeholder"
        const val SyncButtonContinue = "common_continue"
        const val SyncEmailLabel = "car_sharing_sync_email_label"
        const val SyncEmailErrorInvalid = "car_sharing_sync_email_error_invalid"
        const val SyncPasswordLabel = "car_sharing_sync_password_label"
        const val SyncPasswordErrorBlank = "car_sharing_sync_password_error_blank"
        const val SyncGeneralErrorAlertMessage =
            "car_sharing_sync_alert_general_message"
        const val InvalidCredentialsAlertTitle =
            "car_sharing_sync_alert_credentials_title"
        const val InvalidCredentialsAlertMessage =
            "car_sharing_sync_alert_credentials_message"
        /**
         * This alert's keys come from three prefixes: the title from forus_default and both button
         * labels from common_.
         */
        const val GeneralErrorAlertTitle = "forus_default_alert_title"
        const val GeneralErrorAlertPrimaryLabel = "common_continue"
        const val GeneralErrorAlertSecondaryLabel = "common_contact_support"
        /**
         * The date picker titles carry no car_sharing prefix, while the two time picker titles
         * below do.
         */
        const val DatePickerStartTitle = "date_picker_start_title"
        const val DatePickerEndTitle = "date_picker_end_title"
        const val TimePickerStartTitle = "car_sharing_time_picker_start_title"
        const val TimePickerEndTitle = "car_sharing_time_picker_end_title"
        const val SignUpButtonContinue = "common_continue"
        const val SignUpButtonSubmit = "common_submit"
        /**
         * Personal-info, address, and licence country and expiry keys use the form_ prefix without
         * car_sharing; only the licence title and number keys are car_sharing-specific.
         */
        const val SignUpPersonalInfoTitle = "form_personal_info_title"
        const val SignUpPersonalInfoFirstNameLabel = "form_personal_info_first_name_label"
        const val SignUpPersonalInfoLastNameLabel = "form_personal_info_last_name_label"
        const val SignUpPersonalInfoIdNumberLabel = "form_personal_info_id_number_label"
        const val SignUpPersonalInfoEmailLabel = "form_personal_info_email_label"
        const val SignUpPersonalInfoPhoneLabel = "form_personal_info_phone_label"
        const val SignUpPersonalInfoDateOfBirthLabel =
            "form_personal_info_date_of_birth_label"
        const val SignUpAddressTitle = "form_address_title"
        const val SignUpAddressCountryLabel = "form_address_country_label"
        const val SignUpAddressCityLabel = "form_address_city_label"
        const val SignUpAddressStreetLabel = "form_address_street_label"
        const val SignUpAddressHouseLabel = "form_address_house_label"
        const val SignUpAddressApartmentLabel = "form_address_apartment_label"
        const val SignUpDriversLicenseTitle = "car_sharing_sign_up_drivers_license_title"
        const val SignUpDriversLicenseNumberLabel =
            "car_sharing_sign_up_drivers_license_number_label"
        const val SignUpDriversLicenseCountryLabel = "form_issuing_country_label"
        const val SignUpDriversLicenseExpiryDateLabel = "form_expiry_date_label"
        /**
         * Each error key matches its label key above, with _error in place of _label.
         */
        const val SignUpPersonalInfoFirstNameError =
            "form_personal_info_first_name_error"
        const val SignUpPersonalInfoLastNameError = "form_personal_info_last_name_error"
        const val SignUpPersonalInfoIdNumberError = "form_personal_info_id_number_error"
        const val SignUpPersonalInfoEmailError = "form_personal_info_email_error"
        const val SignUpPersonalInfoDateOfBirthError =
            "form_personal_info_date_of_birth_error"
        const val SignUpAddressCountryError = "form_address_country_error"
        const val SignUpAddressCityError = "form_address_city_error"
        const val SignUpAddressStreetError = "form_address_street_error"
        const val SignUpAddressHouseError = "form_address_house_error"
        const val SignUpDriversLicenseNumberError =
            "car_sharing_sign_up_drivers_license_number_label"
        const val SignUpDriversLicenseCountryError = "form_issuing_country_error"
        const val SignUpDriversLicenseExpiryDateError = "form_expiry_date_error"
        const val SignUpGeneralErrorAlertMessage =
            "car_sharing_sign_up_alert_general_message"
        const val SyncAlertMessage = "car_sharing_home_sync_alert_message"
        const val SyncAlertTitle = "car_sharing_home_sync_alert_title"
        const val SyncAlertSyncBtn = "car_sharing_home_sync_alert_sync_btn"
        const val SyncAlertVerifyBtn = "car_sharing_home_sync_alert_verify_btn"
        const val SyncSuccessAlertTitle = "car_sharing_home_sync_success_alert_title"
        const val SyncSuccessAlertMessage =
            "car_sharing_home_sync_success_alert_message"
        const val SyncSuccessAlertBookNow =
            "car_sharing_home_sync_success_alert_book_now"
        /**
         * Reuses a service_onboarding key rather than a car_sharing one.
         */
        const val SyncSuccessAlertCancel = "service_onboarding_alert_cancel"
        const val SignUpPhoneRetrievalErrorAlertMessage =
            "car_sharing_sign_up_phone_retrieval_error_message"
        const val SignUpPhoneRetrievalErrorBack = "common_back"
    }

    /**
     * Each entry is an img_-prefixed identifier string.
     */
    object Image {
        const val AlertImage = "img_oops"
        const val SyncAlert = "img_steering_wheel"
        const val HomeSyncSuccessAlert = "img_toon_handshake"
    }

    object Internal {
        /**
         * Declared with the L suffix, so its type is Long rather than Int.
         */
        const val SearchRequestDebounceInterval = 600L
        /**
         * Points at the live host; BookingsUrl below has a second counterpart on a prelive host.
         */
        const val SyncAccountRecoveryUrl = "https://autolevi.ee/logi-sisse/?action=lostpassword"
        const val BookingsUrl = "https://autolevi.ee/tehingud/#renter-tab"
        const val BookingsUrlPrelive = "https://prelive.autolevi.eu/transactions/#renter-tab"
        /**
         * Comes in two variants with language suffixes, each on a different domain.
         */
        const val FaqUrlEng = "https://autolevi.com/faq/"
        const val FaqUrlEst = "https://autolevi.ee/kkk/"
        /**
         * These are full literal message texts. The escaped quotes in the next two are part of
         * each value, so any change to wording, spacing or quoting produces a different string.
         */
        const val SyncApiErrorMessageInvalidCredentials = "User not found, check username and password"
        const val SyncApiErrorMessageInvalidUsernameFormat = "Validation failed: \"username\" is not allowed to be empty"
        const val SyncApiErrorMessageInvalidPasswordFormat = "Validation failed: \"password\" is not allowed to be empty"
    }
}
