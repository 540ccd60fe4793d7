/*
 * Declares a suspending service search that takes an optional request body.
 */
package com.quasavio.ee.shared.core_services.data.api

interface CoreServicesApi {

    suspend fun searchServices(
        body: SearchServicesBodyDTO?
    ): ServicesSearchResultDTO
}
