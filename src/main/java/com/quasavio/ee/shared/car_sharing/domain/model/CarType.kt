/*
 * Lists vehicle body types and derives every icon, map pin and display-name resource key from one
 * private lowercase key per entry.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

@Suppress("EnumEntryName", "UnderscoresInNumericLiterals")
enum class CarType {
    Antique,
    Atv,
    Cabriolet,
    Camper,
    Caravan,
    Commercial,
    CommercialVan,
    Coupe,
    Hatchback,
    Minivan,
    Motorcycle,
    PassengerVan,
    Sedan,
    Special,
    StationWagon,
    Suv,
    Trailer,
    Truck,
    Fallback;

    /**
     * These keys are computed on each access, e.g. Sedan gives ic_car_type_sedan and
     * ic_pin_sedan_selected.
     */
    val iconKey get() = "ic_car_type_${key}"
    val nameStringKey get() = "car_sharing_home_details_car_type_${key}_name"
    val defaultIconKey get() = "ic_pin_${key}"
    val selectedIconKey get() = "ic_pin_${key}_selected"

    // @formatter:off
    private val key get() = when(this) {
        // CommercialVan reuses the commercial key, so it shares Commercial's icons and name.
        // Multi-word entries need explicit snake_case because name.lowercase() would give
        // stationwagon.
        CommercialVan -> "commercial"
        Fallback      -> "fallback"
        StationWagon  -> "station_wagon"
        PassengerVan  -> "passenger_van"
        else          -> name.lowercase()
    }
    // @formatter:on
}
