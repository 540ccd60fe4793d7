/*
 * Maps a language or country code string to a flag drawable resource id, so callers can show a
 * flag for the code.
 */
package com.quasavio.ee.business.language

import com.quasavio.ee.R

/**
 * Matching ignores case because the code is lowercased first, and several two- and three-letter
 * forms share one flag; for example "DEU" becomes "deu" and returns ic_flag_de, while an unlisted
 * or empty string returns null.
 */
fun String.getFlagImgResource(): Int? =
    when(this.lowercase()) {
        "ara", "ar", "sau", "sa" -> R.drawable.ic_flag_sa
        "deu", "de", "ger" -> R.drawable.ic_flag_de
        "eng", "en", "gb" -> R.drawable.ic_flag_gb
        "esp", "es" -> R.drawable.ic_flag_es
        "fra", "fr" -> R.drawable.ic_flag_fr
        "ita", "it" -> R.drawable.ic_flag_it
        "rus", "ru" -> R.drawable.ic_flag_ru

        "est", "et", "ee" -> R.drawable.ic_flag_et
        "lit", "lt", "ltu" -> R.drawable.ic_flag_lt
        "lav", "lv", "lva" -> R.drawable.ic_flag_lv
        "pol", "pl" -> R.drawable.ic_flag_pl
        "fin", "fi" -> R.drawable.ic_flag_fi

        "pt", "prt" -> R.drawable.ic_flag_pt
        "ge", "geo" -> R.drawable.ic_flag_ge
        "az", "aze" -> R.drawable.ic_flag_az
        "mt", "mlt" -> R.drawable.ic_flag_mt
        "ro", "rou" -> R.drawable.ic_flag_ro
        "rs", "srb" -> R.drawable.ic_flag_rs
        "uk", "ua", "ukr" -> R.drawable.ic_flag_uk
        else -> null
    }
