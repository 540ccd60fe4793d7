/*
 * Lists the four service kinds that the home screen offers.
 */
package com.quasavio.ee.shared.home.presentation

enum class HomeServiceType {
    CarSharing,
    FoodOrdering,
    Scooters,
    Delivery
}
