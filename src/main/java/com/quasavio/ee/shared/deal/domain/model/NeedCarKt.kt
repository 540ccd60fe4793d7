/*
 * Converts a car DTO into NeedCar, keeping a photo URL only if it begins with http.
 */
@file:JvmName("NeedCarKt")

package com.quasavio.ee.shared.deal.domain.model

import com.quasavio.ee.shared.deal.data.api.NeedOfferCarDTO

internal fun NeedOfferCarDTO.toNeedCar(): NeedCar {
    // The prefix check is case-sensitive, so a relative path such as /img/a.jpg or an uppercase
    // HTTP URL becomes null.
    return NeedCar(
        photoSmallUrl = photo?.smallUrl?.takeIf { it.startsWith("http") },
        photoMediumUrl = photo?.mediumUrl?.takeIf { it.startsWith("http") },
        taxiCompany = taxiCompany?.let {
            NeedCarTaxiCompany(
                id = it.id,
                title = it.title
            )
        }
    )
}
