/*
 * Converts a driver DTO into NeedDriver, filtering its photo URLs and language entries.
 */
@file:JvmName("NeedDriverKt")

package com.quasavio.ee.shared.deal.domain.model

import com.quasavio.ee.shared.core.domain.model.Language
import com.quasavio.ee.shared.deal.data.api.NeedOfferDriverDTO

internal fun NeedOfferDriverDTO.toNeedDriver(): NeedDriver {
    // Photo URLs follow the same http-prefix rule as cars, and a null language list becomes empty.
    // Blank entries are skipped, and any entry for which Language.parse gives null is dropped.
    return NeedDriver(
        name = name,
        photoSmallUrl = photo?.smallUrl?.takeIf { it.startsWith("http") },
        photoMediumUrl = photo?.mediumUrl?.takeIf { it.startsWith("http") },
        languages = languages.orEmpty()
            .filter { it.isNotBlank() }
            .mapNotNull { Language.parse(it) }
    )
}
