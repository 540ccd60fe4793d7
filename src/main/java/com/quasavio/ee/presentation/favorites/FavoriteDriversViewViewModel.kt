/*
 * Keeps an in-memory list of favorite drivers for a list screen and fills it by calling
 * reloadDrivers as soon as the view model is created. A reload sets loading to true, fetches from
 * the service, replaces the list, clears loading and then fires the one-shot driversChanged
 * signal. The UI reads rows through itemsCount and itemAt. removeDriver drops a row locally at
 * once and returns its former position, while the service removal runs in a separately launched
 * coroutine.
 */
package com.quasavio.ee.presentation.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quasavio.ee.business.favorites.FavoriteDriverModel
import com.quasavio.ee.business.favorites.FavoriteDriversService
import com.quasavio.ee.presentation.BaseViewModel
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.log.L
import com.quasavio.ee.util.singleArgViewModelFactory
import kotlinx.coroutines.launch

class FavoriteDriversViewViewModel(
    private val driversService: FavoriteDriversService
) : BaseViewModel() {

    /**
     * Only reloadDrivers (whole replacement) and removeDriver (single removal) change this list;
     * itemAt and itemsCount read it directly.
     */
    private val drivers = mutableListOf<FavoriteDriverModel>()

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    /**
     * Carries no data, only a signal that the list was replaced.
     */
    private val _driversChanged = SingleLiveEvent<Any>()
    val driversChanged: LiveData<Any> get() = _driversChanged

    init {
        L.d(TAG, "init")
        reloadDrivers()
    }

    fun reloadDrivers() {
        L.d(TAG, "reloadDrivers")
        this.viewModelScope.launch {
            this@FavoriteDriversViewViewModel._loading.value = true
            val drivers = driversService.loadDrivers(true)
            // The list is cleared only after loadDrivers returns, so readers see the old rows
            // while loading is true.
            this@FavoriteDriversViewViewModel.drivers.clear()
            // A null result from the service becomes an empty list.
            this@FavoriteDriversViewViewModel.drivers.addAll(drivers.orEmpty())
            this@FavoriteDriversViewViewModel._loading.value = false
            this@FavoriteDriversViewViewModel._driversChanged.value = Any()
        }
    }

    fun removeDriver(driver: FavoriteDriverModel): Int? {
        // Matches by id, not by instance: with [a, b, c], removing a copy of b returns 1, and an
        // unknown id gives -1, so the method returns null.
        val index = drivers.indexOfFirst { it.id == driver.id }
        L.d(TAG, "removeDriver[index:$index]")
        return if (index > -1) {
            drivers.removeAt(index)
            // The local row is already gone; the service call is launched without waiting for its
            // result.
            this.removeDriverFromFavorites(driver)
            index
        } else {
            null
        }
    }

    /**
     * Throws for any index outside 0 until itemsCount().
     */
    fun itemAt(index: Int) = drivers[index]

    fun itemsCount() = drivers.size

    private fun removeDriverFromFavorites(driver: FavoriteDriverModel) {
        this.viewModelScope.launch { driversService.removeDriverFromFavorites(driver) }
    }

    companion object {
        val FACTORY = singleArgViewModelFactory(::FavoriteDriversViewViewModel)

        private const val TAG = "FavoriteDriversViewViewModel"
    }
}
