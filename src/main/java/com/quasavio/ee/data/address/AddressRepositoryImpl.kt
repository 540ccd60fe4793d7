/*
 * Holds pickup and destination addresses in memory; each non-null pickup update also passes its
 * coordinates to a location use case taken lazily from the Koin container.
 */
package com.quasavio.ee.data.address

import com.quasavio.ee.AppComponent
import com.quasavio.ee.data.network.ApiService
import com.quasavio.ee.map.google.toLatLng
import com.quasavio.ee.models.Address
import com.quasavio.ee.shared.core.domain.use_case.UpdateClientLocation

class AddressRepositoryImpl(private val api: ApiService): AddressRepository {

    private val updateClientLocation by lazy {
        AppComponent.koin.get<UpdateClientLocation>()
    }

    private var pickupAddress: Address? = null
    private var destinationAddresses: List<Address> = emptyList()

    override fun pickupAddress(): Address? = pickupAddress

    override fun updatePickupAddress(address: Address?) {
        pickupAddress = address
        // Storing happens before this check, so a null still clears the pickup, just without
        // reporting a location.
        address ?: return
        updateClientLocation(address.latLng.toLatLng())
    }

    override fun destinationAddresses(): List<Address> = destinationAddresses

    override fun updateDestinationAddresses(address: List<Address>) {
        destinationAddresses = address
    }
}
