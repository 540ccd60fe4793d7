/*
 * Four singleton navigation targets for sign-up; being sealed, a when over them needs no else
 * branch.
 */
package com.quasavio.ee.shared.car_sharing.presentation.signup

sealed interface CarSharingSignUpNavigationDestination {
	object Back: CarSharingSignUpNavigationDestination
	object Sync: CarSharingSignUpNavigationDestination
	object Countries: CarSharingSignUpNavigationDestination
	object Intercom: CarSharingSignUpNavigationDestination
}
