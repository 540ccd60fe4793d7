/*
 * Driver details in which the name and photo URLs may be absent, but the language list is
 * non-null.
 */
package com.quasavio.ee.shared.deal.domain.model

import com.quasavio.ee.shared.core.domain.model.Language

data class NeedDriver(
    val name: String?,
    val photoSmallUrl: String?,
    val photoMediumUrl: String?,
    val languages: List<Language>
)
