/*
 * Three sign-up stages; declaration order fixes each ordinal and the values() order.
 */
package com.quasavio.ee.shared.car_sharing.presentation.signup

enum class CarSharingSignUpStep {
	PERSONAL_INFO,
	ADDRESS,
	DRIVERS_LICENSE
}
