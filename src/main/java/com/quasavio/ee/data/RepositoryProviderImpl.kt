/*
 * Builds each repository only when it is first read, from three injected dependencies. The API
 * service backs address, trip and driver, and the preferences manager backs environment. Account
 * wraps the shared account repository together with the preferences manager.
 */
package com.quasavio.ee.data

import com.quasavio.ee.data.account.AccountRepositoryImpl
import com.quasavio.ee.data.address.AddressRepository
import com.quasavio.ee.data.address.AddressRepositoryImpl
import com.quasavio.ee.data.drivers.DriverRepository
import com.quasavio.ee.data.drivers.DriverRepositoryImpl
import com.quasavio.ee.data.environment.EnvironmentRepository
import com.quasavio.ee.data.environment.EnvironmentRepositoryImpl
import com.quasavio.ee.data.network.ApiService
import com.quasavio.ee.data.trip.TripRepository
import com.quasavio.ee.data.trip.TripRepositoryImpl
import com.quasavio.ee.manager.SharedPrefsManager
import com.quasavio.ee.shared.account.domain.repository.AccountRepository

class RepositoryProviderImpl(
    private val apiService: ApiService,
    private val accountRepository: AccountRepository,
    private val sharedPrefsManager: SharedPrefsManager
) : RepositoryProvider {

    /**
     * The fully qualified type is needed because the constructor's AccountRepository is the shared
     * one, which this property wraps in the local interface. Being lazy, the wrapper's
     * constructor, which deletes legacy preference keys, runs only on first read.
     */
    override val account: com.quasavio.ee.data.account.AccountRepository by lazy { AccountRepositoryImpl(accountRepository, sharedPrefsManager) }

    override val address: AddressRepository by lazy { AddressRepositoryImpl(apiService) }

    override val trip: TripRepository by lazy { TripRepositoryImpl(apiService) }
    override val environment: EnvironmentRepository by lazy { EnvironmentRepositoryImpl(sharedPrefsManager) }
    override val driver: DriverRepository by lazy { DriverRepositoryImpl(apiService) }
}
