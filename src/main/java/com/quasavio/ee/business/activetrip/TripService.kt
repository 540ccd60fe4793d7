/*
 * Contract for the active trip, where suspending calls refresh, clear or act on trip data, while
 * tripDetails() and isDriverFavorite() read it synchronously.
 */
package com.quasavio.ee.business.activetrip

interface TripService {
    suspend fun refreshTripDetails(): Boolean
    suspend fun clearTripData()
    fun tripDetails(): TripDetails?
    suspend fun toggleDriverFavorite(): Boolean
    fun isDriverFavorite(): Boolean
    suspend fun sendMessageToDriver(message: String): Boolean
    fun updateTipsAmount(amount: Float)
}
