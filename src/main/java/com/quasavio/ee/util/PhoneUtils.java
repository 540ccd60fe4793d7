/*
 * Splits a phone string into a country calling code and a national number using libphonenumber.
 * The default region comes from the SIM country, or from the configured locale's country if that
 * is empty. Parse errors are logged and the result falls back to the raw input with the region's
 * code.
 */
package com.quasavio.ee.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quasavio.ee.util.log.L;

public class PhoneUtils {
    private static final String TAG = "PhoneUtils";


    public static class PhoneNumber {

        public final int countryCode;
        public final String number;

        PhoneNumber(int countryCode, String number) {
            this.countryCode = countryCode;
            this.number = number;
        }
    }

    /**
     * A blank or null phone yields the region's calling code with a null number. On a parse
     * failure the original string is kept with whatever code was resolved, which stays 0 if the
     * region lookup threw.
     */
    public static PhoneNumber parsePhoneNumber(Context context, String phone) {
        String country = getCountryRegion(context);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        int countryCode = 0;
        try {
            countryCode = util.getCountryCodeForRegion(country);
            L.d(TAG, "parsePhoneNumber - country = '%s', countryCode = '%s'", country, countryCode);
            if (phone == null || phone.trim().isEmpty()) {
                return new PhoneNumber(countryCode, null);
            }
            Phonenumber.PhoneNumber parsed = util.parse(phone, country);
            // Long.toString on the national number drops formatting characters and any leading
            // zeros.
            return new PhoneNumber(parsed.getCountryCode(), Long.toString(parsed.getNationalNumber()));
        } catch (Exception ex) {
            L.printStackTrace(TAG, ex);
        }
        return new PhoneNumber(countryCode, phone);
    }

    private static String getCountryRegion(Context context) {
        String country = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // SIM ISO codes are lowercase, while libphonenumber region codes are uppercase.
                country = manager.getSimCountryIso().toUpperCase();
                L.d(TAG, "getCountryRegion - from telephony service: '%s'", country);
            }
        } catch (Exception ex) {
            L.printStackTrace(TAG, ex);
        }

        // Let's try to get country from locale
        if (country == null || country.isEmpty()) {
            // Reached when there is no telephony service, the SIM reports no country, or the
            // lookup threw.
            country = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
            L.d(TAG, "getCountryRegion - from configuration locale: '%s'", country);
        }

        return country;
    }
}
