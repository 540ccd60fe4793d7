/*
 * Converts API agreement data into the domain model, and agreement types into the API's integer
 * codes.
 */
package com.quasavio.ee.shared.account.data.mapper

import com.quasavio.ee.shared.account.data.api.AgreementDTO
import com.quasavio.ee.shared.account.domain.model.Agreement
import com.quasavio.ee.shared.account.domain.model.AgreementType

/**
 * Blank title or version becomes null, missing content becomes empty, and each missing flag
 * becomes false.
 */
internal fun AgreementDTO.toAgreement(): Agreement = Agreement(
    id = id,
    title = title?.takeIf { it.isNotBlank() },
    content = content.orEmpty(),
    version = version?.takeIf { it.isNotBlank() },
    isTokenAgreement = isTokenAgreement ?: false,
    isDeliveryAgreement = isDeliveryAgreement ?: false,
    restrictAccessIfNotAccepted = restrictAccessIfNotAccepted ?: false,
)

/**
 * The when must be exhaustive, so a new AgreementType will not compile until it has a branch here.
 */
internal fun AgreementType.toApiValue(): Int = when (this) {
    AgreementType.UsTokenMarketplace -> AgreementDTO.TYPE_US_TOKEN_MARKETPLACE
}
