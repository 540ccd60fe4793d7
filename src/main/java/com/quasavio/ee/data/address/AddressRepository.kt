/*
 * Gives read and replace access to one nullable pickup address and a destination list.
 */
package com.quasavio.ee.data.address

import com.quasavio.ee.models.Address

interface AddressRepository {
    fun pickupAddress(): Address?
    fun updatePickupAddress(address: Address?)

    fun destinationAddresses(): List<Address>
    fun updateDestinationAddresses(address: List<Address>)
}
