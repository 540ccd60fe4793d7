/*
 * Turns a caught throwable into a domain error by passing it to three transformers and keeping a
 * result that differs from the input.
 */
package com.quasavio.ee.shared.core.data

import com.quasavio.ee.shared.core.data.api.exceptions.HttpIntegrationErrorTransformer
import com.quasavio.ee.shared.core.data.api.exceptions.NetworkingErrorTransformer
import com.quasavio.ee.shared.core.data.api.exceptions.SerializationErrorTransformer
import com.quasavio.ee.shared.core.domain.errors.ErrorTransformer

internal object ManagedException {
    private val transformers: List<ErrorTransformer> = listOf(
        HttpIntegrationErrorTransformer,
        NetworkingErrorTransformer,
        SerializationErrorTransformer,
    )

    /**
     * Each transformer sees the original, and the reduce skips results equal to it or to the
     * current pick, so the last differing result wins: if only the networking one returns X, X is
     * returned.
     */
    fun transform(incoming: Throwable): Throwable {
        return transformers.map {
            it.transform(incoming)
        }.reduce { outgoingException, errorTransformedException ->
            if (outgoingException == errorTransformedException || errorTransformedException == incoming) {
                outgoingException
            } else {
                errorTransformedException
            }
        }
    }
}
