/*
 * Contract for the home screen's ride flow: location setup, pickup and destination selection, car
 * class choice, driver loading, task creation and cancellation, and clearing trip data. Selections
 * are held through getter and setter pairs, and the network-bound steps are suspend functions.
 */
package com.quasavio.ee.business.home

import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.data.entity.CurrentTaskEntity
import com.quasavio.ee.models.Address
import com.quasavio.ee.shared.trip.domain.model.RideReasonData

interface HomeService {
    fun initLocationServices()
    fun requestingTripId(): Long?
    fun activeTrip(): CurrentTaskEntity?
    fun getLastLocation(): LatLng?
    fun getLastTaskLocation(): LatLng?
    fun getUserPhoneNumber(): String?

    fun categories(): CarClassesInfo

    fun setSelectedCategory(category: CarClassInfo?)

    fun selectedDestinationAddresses(): List<Address>
    /**
     * The setter accepts null, but selectedDestinationAddresses returns a non-null list.
     */
    fun setSelectedDestinationAddresses(address: List<Address>?)

    fun selectedPickupAddress(): Address?
    fun setSelectedPickupAddress(address: Address?)

    fun routePoints(): List<LatLng>

    fun clearTripData()

    /**
     * Returns a pair of a nullable Long and a nullable String, so either part may be absent.
     */
    suspend fun createTask(
        category: CarClassInfo,
        pickupAddress: Address,
        partnerSource: String?,
        comment: String?,
        rideReasonData: RideReasonData?
    ): Pair<Long?, String?>

    suspend fun checkUnratedTrip(): UnratedTripInfo?

    suspend fun loadDrivers(delivery: Boolean, resetNonPreferableCategory: Boolean): Result<Unit>

    fun removeDrivers()

    suspend fun cancelTask(): Boolean

    suspend fun reloadPaymentMethods(address: Address?)

    suspend fun maybeUpdateEnvironmentOptions(address: Address)
}
