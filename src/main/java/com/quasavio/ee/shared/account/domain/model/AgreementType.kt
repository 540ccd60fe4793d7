/*
 * Enumerates agreement kinds and holds the single constant UsTokenMarketplace.
 */
package com.quasavio.ee.shared.account.domain.model

enum class AgreementType {
    UsTokenMarketplace
}
