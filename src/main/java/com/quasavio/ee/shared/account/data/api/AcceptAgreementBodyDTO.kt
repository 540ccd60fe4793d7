/*
 * A serializable request body that writes its accepted flag under the JSON key status.
 */
package com.quasavio.ee.shared.account.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class AcceptAgreementBodyDTO(@SerialName(value = "status") public val accepted: Boolean)
