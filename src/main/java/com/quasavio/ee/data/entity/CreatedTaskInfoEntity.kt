/*
 * Holds a created task's Long id and one String error-code constant.
 */
package com.quasavio.ee.data.entity

data class CreatedTaskInfoEntity(
    val id: Long,
) {
    companion object {
        const val FIX_PRICE_ERROR_CODE = "10001"
    }
}
