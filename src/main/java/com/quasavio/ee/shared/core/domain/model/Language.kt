/*
 * Lists the supported languages, each pairing a lowercase code with the key of its flag icon, and
 * turns loose code strings into entries through parse. The icon key does not always follow the
 * code: English uses a gb flag, Georgian ge, Serbian rs, Arabic sa and Ukrainian uk.
 */
package com.quasavio.ee.shared.core.domain.model

enum class Language(
    val code: String,
    val iconKey: String
) {
    Azerbaijani("az", "ic_flag_az"),
    German("de", "ic_flag_de"),
    Spanish("es", "ic_flag_es"),
    Estonian("et", "ic_flag_et"),
    Finnish("fi", "ic_flag_fi"),
    French("fr", "ic_flag_fr"),
    English("en", "ic_flag_gb"),
    Georgian("ka", "ic_flag_ge"),
    Italian("it", "ic_flag_it"),
    Lithuanian("lt", "ic_flag_lt"),
    Latvian("lv", "ic_flag_lv"),
    Maltese("mt", "ic_flag_mt"),
    Polish("pl", "ic_flag_pl"),
    Portuguese("pt", "ic_flag_pt"),
    Romanian("ro", "ic_flag_ro"),
    Serbian("sr", "ic_flag_rs"),
    Russian("ru", "ic_flag_ru"),
    Arabic("ar", "ic_flag_sa"),
    Ukrainian("uk", "ic_flag_uk")
    ;

    companion object {
        /**
         * The input is lowercased first, so matching ignores case. Each entry accepts its own
         * code, its flag suffix and some three-letter forms, so parse("GB") returns English, whose
         * code is "en". Any other string yields null.
         */
        fun parse(code: String): Language? {
            return when (code.lowercase()) {
                "ara", "ar" -> Arabic
                "aze", "az" -> Azerbaijani
                "deu", "de", "ger" -> German
                "esp", "es" -> Spanish
                "est", "et", "ee" -> Estonian
                "fin", "fi" -> Finnish
                "fra", "fr" -> French
                "eng", "en", "gb" -> English
                "geo", "ge", "ka" -> Georgian
                "ita", "it" -> Italian
                "ltu", "lt", "lit" -> Lithuanian
                "lva", "lv", "lav" -> Latvian
                "mlt", "mt" -> Maltese
                "pol", "pl" -> Polish
                "prt", "pt" -> Portuguese
                "rou", "ro" -> Romanian
                "srb", "rs", "sr" -> Serbian
                "rus", "ru" -> Russian
                "sau", "sa" -> Arabic
                "ukr", "uk", "ua" -> Ukrainian
                else -> null
            }
        }
    }
}
