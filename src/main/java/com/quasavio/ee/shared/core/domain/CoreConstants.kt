/*
 * Groups string constants by kind into nested objects: icon names, an image name, text identifiers
 * and argument names, plus two URLs at the top level. Every entry is a const val, so its value is
 * inlined at each use site at compile time, and changing a value needs callers to be recompiled.
 * Nothing here holds state or behaviour. Callers reach entries by path, such as
 * CoreConstants.Text.CommonOk.
 */
package com.quasavio.ee.shared.core.domain

object CoreConstants {

    /**
     * Each value is the prefix ic_flag_ followed by a two-letter suffix. The Kotlin name repeats
     * that suffix in capitalised form, for example FlagAz maps to ic_flag_az.
     */
    object Icon {

        const val FlagAz = "ic_flag_az"
        const val FlagDe = "ic_flag_de"
        const val FlagEs = "ic_flag_es"
        const val FlagFr = "ic_flag_fr"
        const val FlagGb = "ic_flag_gb"
        const val FlagIt = "ic_flag_it"
        const val FlagEt = "ic_flag_et"
        const val FlagLv = "ic_flag_lv"
        const val FlagLt = "ic_flag_lt"
        const val FlagPl = "ic_flag_pl"
        const val FlagPt = "ic_flag_pt"
        const val FlagMt = "ic_flag_mt"
        const val FlagFi = "ic_flag_fi"
        const val FlagRu = "ic_flag_ru"
        const val FlagRo = "ic_flag_ro"
        const val FlagUk = "ic_flag_uk"
        const val FlagRs = "ic_flag_rs"
        const val FlagGe = "ic_flag_ge"
        const val FlagSa = "ic_flag_sa"
    }

    /**
     * Holds a single image name. It uses the img_ prefix, while the icons use ic_.
     */
    object Image {
        const val CaptchaLogo = "img_hcaptcha_logo"
    }

    /**
     * Values are lowercase, underscore-separated identifiers rather than sentences. Most labels
     * and errors come in pairs that share a stem, such as FormExpiryDateLabel and
     * FormExpiryDateError. Renaming a value changes the identifier every user of the constant
     * receives.
     */
    object Text {
        const val MinUnit = "min"

        const val CommonOk = "ok"
        const val CommonCancel = "cancel"

        const val CommonToday = "common_today"
        const val CommonTomorrow = "common_tomorrow"
        const val CommonTodayAt = "common_today_at"
        const val CommonTomorrowAt = "common_tomorrow_at"

        /**
         * This entry and the next share the forus_ prefix, unlike the common_ prefix used by the
         * other shared texts.
         */
        const val DefaultAlertMessage = "forus_default_alert_message"
        const val CommonErrorAlertTitle = "forus_default_alert_title"

        const val NoConnectionTryAgain = "no_internet_connection_try_again"
        const val TooManyRequestsTryAgain = "error_too_many_requests_try_again"

        const val CommonContactSupport = "common_contact_support"
        const val CommonBack = "common_back"
        const val CommonSubmit = "common_submit"
        const val CommonContinue = "common_continue"

        const val FormExpiryDateLabel = "form_expiry_date_label"
        const val FormExpiryDateError = "form_expiry_date_error"

        const val FormIssuingCountryError = "form_issuing_country_error"
        const val FormIssuingCountryLabel = "form_issuing_country_label"

        const val FormAddressTitle = "form_address_title"
        const val FormAddressCountryLabel = "form_address_country_label"
        const val FormAddressCountryLabelShort = "form_address_country_label_short"
        const val FormAddressCountryError = "form_address_country_error"
        const val FormAddressCityLabel = "form_address_city_label"
        const val FormAddressCityError = "form_address_city_error"
        const val FormAddressStreetLabel = "form_address_street_label"
        const val FormAddressStreetError = "form_address_street_error"
        const val FormAddressHouseLabel = "form_address_house_label"
        const val FormAddressHouseError = "form_address_house_error"
        const val FormAddressApartmentLabel = "form_address_apartment_label"

        const val FormPersonalInfoTitle = "form_personal_info_title"
        const val FormPersonalInfoIdNumberLabel = "form_personal_info_id_number_label"
        const val FormPersonalInfoIdNumberError = "form_personal_info_id_number_error"
        const val FormPersonalInfoFirstNameLabel = "form_personal_info_first_name_label"
        const val FormPersonalInfoFirstNameError = "form_personal_info_first_name_error"
        const val FormPersonalInfoLastNameLabel = "form_personal_info_last_name_label"
        const val FormPersonalInfoLastNameError = "form_personal_info_last_name_error"
        const val FormPersonalInfoDateOfBirthLabel = "form_personal_info_date_of_birth_label"
        const val FormPersonalInfoDateOfBirthError = "form_personal_info_date_of_birth_error"
        const val FormPersonalInfoEmailLabel = "form_personal_info_email_label"
        const val FormPersonalInfoEmailError = "form_personal_info_email_error"
        const val FormPersonalInfoPhoneLabel = "form_personal_info_phone_label"

        const val FormButtonNext = "form_button_next"

        const val CaptchaTitle = "captcha_title"
        const val CaptchaDescription = "captcha_description"
        /**
         * This is an alias, not a separate string. It compiles to the same value as
         * CommonErrorAlertTitle, so editing that constant changes the captcha failure title as
         * well.
         */
        const val CaptchaFailureTitle = CommonErrorAlertTitle
        const val CaptchaFailureDescription = "captcha_failure_description"
        const val CaptchaFailureConfirm = "captcha_failure_confirm"
    }

    /**
     * These name arguments, not texts. Keep them apart from the Text values when adding entries.
     */
    object Args {
        const val LinkText = "link_text"
        const val LinkValue = "link_value"
    }

    /**
     * The two URLs share a host but differ in path, and the second ends in a #privacy fragment.
     * Keep both in step if the path layout changes.
     */
    const val ForusTermsAndPrivacyUrl = "https://provider.example/et/terms-and-privacy/"
    const val ForusPrivacyUrl = "https://provider.example/en/et/terms-and-privacy/#privacy"
}
