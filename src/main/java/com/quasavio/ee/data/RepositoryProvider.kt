/*
 * Exposes five repositories through one interface, so callers reach account, address, trip, driver
 * and environment data from a single object.
 */
package com.quasavio.ee.data

import com.quasavio.ee.data.account.AccountRepository
import com.quasavio.ee.data.address.AddressRepository
import com.quasavio.ee.data.drivers.DriverRepository
import com.quasavio.ee.data.environment.EnvironmentRepository
import com.quasavio.ee.data.trip.TripRepository

interface RepositoryProvider {

    val account: AccountRepository

    val address: AddressRepository

    val trip: TripRepository

    val driver: DriverRepository

    val environment: EnvironmentRepository
}
