/*
 * Persists the last pick-up address and the selected ride category in shared preferences and
 * exposes each through a StateFlow. Both flows are seeded from preferences once, when the object
 * is built. Address updates write preferences before emitting, while category updates emit first
 * and then decide whether to write.
 */
package com.quasavio.ee.data.environment

import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.manager.SharedPrefsManager
import com.quasavio.ee.models.Address
import com.quasavio.ee.util.log.L

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class EnvironmentRepositoryImpl(private val sharedPrefs: SharedPrefsManager) : EnvironmentRepository {

  companion object {
    private const val TAG = "EnvironmentRepository"

    private const val ARGS_LAST_TASK_PICK_ADDRESS_STREET = "env.last_task_pick_address_street"
    private const val ARGS_LAST_TASK_PICK_ADDRESS_CITY = "env.last_task_pick_address_city"
    private const val ARGS_LAST_TASK_PICK_ADDRESS_LAT = "env.last_task_pick_address_lat"
    private const val ARGS_LAST_TASK_PICK_ADDRESS_LNG = "env.last_task_pick_address_lng"
    private const val ARGS_LAST_TASK_PICK_ADDRESS_PLACE_ID = "env.last_task_pick_address_place_id"

    /**
     * The category id is stored as a Long, and -1 is read back as no selection, so a stored -1
     * gives null.
     */
    private const val ARGS_LAST_USED_CATEGORY_ID = "args.repo.environment.last-used-category-id"
  }

  // ---------------------------------------------------
  // LAST TASK PICK ADDRESS
  // ---------------------------------------------------

  private val _lastTaskPickAddress = MutableStateFlow(run {
    val street = sharedPrefs.getString(ARGS_LAST_TASK_PICK_ADDRESS_STREET)
    val city = sharedPrefs.getString(ARGS_LAST_TASK_PICK_ADDRESS_CITY)
    val lat = sharedPrefs.getFloat(ARGS_LAST_TASK_PICK_ADDRESS_LAT)
    val lng = sharedPrefs.getFloat(ARGS_LAST_TASK_PICK_ADDRESS_LNG)
    val placeId = sharedPrefs.getString(ARGS_LAST_TASK_PICK_ADDRESS_PLACE_ID)
    // An address is restored only if street, lat and lng were all stored; city and placeId may
    // still be null.
    if (street == null || lat == null || lng == null) null else Address(street, city, LatLng(lat.toDouble(), lng.toDouble()), placeId)
  })
  override val lastTaskPickAddress: StateFlow<Address?> = _lastTaskPickAddress
  override fun updateLastTaskPickAddress(address: Address) {
    // Rejecting these keeps stored data restorable, since the initializer needs both a street and
    // coordinates.
    if (address.street.isNullOrBlank() || address.latLng == null) return // ignore invalid address
    L.d(TAG, "updateLastTaskPickAddress: ${address.fullText()}")
    sharedPrefs.putString(ARGS_LAST_TASK_PICK_ADDRESS_STREET, address.street)
    sharedPrefs.putString(ARGS_LAST_TASK_PICK_ADDRESS_CITY, address.city)
    // Coordinates are narrowed to Float, so a value restored after a restart can differ slightly
    // from the exact address emitted below.
    sharedPrefs.putFloat(ARGS_LAST_TASK_PICK_ADDRESS_LAT, address.latLng.latitude.toFloat())
    sharedPrefs.putFloat(ARGS_LAST_TASK_PICK_ADDRESS_LNG, address.latLng.longitude.toFloat())
    sharedPrefs.putString(ARGS_LAST_TASK_PICK_ADDRESS_PLACE_ID, address.placeId)
    _lastTaskPickAddress.value = address
  }

  // ---------------------------------------------------
  // LAST USED CATEGORY
  // ---------------------------------------------------

  private val _selectedCategory = MutableStateFlow(sharedPrefs.getLong(ARGS_LAST_USED_CATEGORY_ID, -1).let { if (it == -1L) null else it })
  override fun updateSelectedCategory(categoryId: Long?) {
    L.d(TAG, "updateSelectedCategory $categoryId")
    val old = _selectedCategory.value
    _selectedCategory.value = categoryId
    // A null id or an unchanged id skips the write. A null only clears the in-memory value, and
    // the previously stored id is read again at the next construction.
    if (old == categoryId || categoryId == null) return
    sharedPrefs.putLong(ARGS_LAST_USED_CATEGORY_ID, categoryId)
  }
  override val selectedCategory: StateFlow<Long?> = _selectedCategory
}
