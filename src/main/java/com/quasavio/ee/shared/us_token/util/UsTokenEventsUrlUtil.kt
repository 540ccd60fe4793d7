/*
 * Maps a phone number's country calling code to a localized events page link, checking the
 * prefixes in order by plain string match.
 */
package com.quasavio.ee.shared.us_token.util

object UsTokenEventsUrlUtil {
    private const val defaultUrl = "https://rides.example/sundmused"
    private const val baseUrl = "https://rides.example/"

    fun phoneNumberToEventsUrl(phoneNumber: String): String {
        return when {
            phoneNumber.startsWith("+372") -> {
                "${baseUrl}sundmused"
            }

            phoneNumber.startsWith("+371") -> {
                "${baseUrl}lv/pasakumi"
            }

            phoneNumber.startsWith("+370") -> {
                "${baseUrl}lt/renginiai"
            }

            else -> {
                defaultUrl
            }
        }
    }
}
