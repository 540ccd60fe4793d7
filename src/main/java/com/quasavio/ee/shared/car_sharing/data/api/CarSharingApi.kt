/*
 * Declares the car-sharing service calls: a car search, plus syncing and registering the user's
 * Autolevi account.
 */
package com.quasavio.ee.shared.car_sharing.data.api

internal interface CarSharingApi {
    suspend fun searchCars(body: CarSearchBodyDTO): CarSearchResponseDTO

    suspend fun syncAutoleviAccount(body: SyncAutoleviAccountRequestBodyDTO): SyncAutoleviAccountResponseDTO

    suspend fun signUpToAutolevi(body: SignUpToAutoleviRequestBodyDTO): SignUpToAutoleviResponseDTO
}
