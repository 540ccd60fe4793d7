/*
 * Swaps screens inside the activity's single container view by running fragment transactions on
 * the activity's support FragmentManager. It also shows a few fragments outside the container and
 * opens Intercom. Entry and reset screens such as splash, sign-in, welcome and the active trip use
 * replace without a back stack entry, so Back cannot return past them. Secondary screens are
 * pushed with addToBackStack and usually get the shared slide-and-fade enter transition. Some
 * pushes use add instead of replace, which leaves the previous fragment attached underneath.
 * Sign-up, home and the active trip first clear the back stack, while pop and popBackStack unwind
 * it one entry at a time.
 */
package com.quasavio.ee.presentation

import android.view.Gravity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionSet

import com.quasavio.ee.R
import com.quasavio.ee.feature.promo.presentation.PromoFragment
import com.quasavio.ee.feature.trip.scheduled.ScheduledTripsGraphFragment
import com.quasavio.ee.feature.us_token.presentation.transfer.UsTokenTransferFragment
import com.quasavio.ee.presentation.activetrip.TripFragment
import com.quasavio.ee.presentation.activity.MainActivity
import com.quasavio.ee.presentation.car_sharing.CarSharingFragment
import com.quasavio.ee.presentation.common.menu.BottomSheetMenuFragment
import com.quasavio.ee.presentation.favorites.FavoriteDriversFragment
import com.quasavio.ee.presentation.feedback.LeaveFeedbackFragment
import com.quasavio.ee.presentation.home.HomeFragment
import com.quasavio.ee.presentation.loader.AppDataLoaderFragment
import com.quasavio.ee.presentation.payments.PaymentsFragment
import com.quasavio.ee.presentation.payments.addcreditcard.AddCreditCardFragment
import com.quasavio.ee.presentation.payments.creditcarddetails.CreditCardDetailsFragment
import com.quasavio.ee.presentation.permissions.RequestPermissionsFragment
import com.quasavio.ee.presentation.profile.ProfileFragment
import com.quasavio.ee.presentation.profile.communication.CommunicationPreferencesFragment
import com.quasavio.ee.presentation.profile.settings.AccountSettingsFragment
import com.quasavio.ee.presentation.signin.SignInFragment
import com.quasavio.ee.presentation.signup.SignUpFragment
import com.quasavio.ee.presentation.splash.SplashFragment
import com.quasavio.ee.presentation.tripfinished.TripFinishedFragment
import com.quasavio.ee.presentation.triphistory.MyTripDetailsFragment
import com.quasavio.ee.presentation.triphistory.MyTripsFragment
import com.quasavio.ee.presentation.us_token.UsTokenAgreementFragment
import com.quasavio.ee.presentation.us_token.UsTokenFragment
import com.quasavio.ee.presentation.us_token.UsTokenMarketplaceFragment
import com.quasavio.ee.presentation.us_token.community.UsTokenCommunityChatFragment
import com.quasavio.ee.presentation.welcome.WelcomeFragment
import com.quasavio.ee.shared.core.domain.model.Country
import com.quasavio.ee.shared.core.presentation.menu.MenuItem
import com.quasavio.ee.ui.common.countries.CountriesFragment
import com.quasavio.ee.util.log.L

import io.intercom.android.sdk.Intercom

class NavigationController(activity: MainActivity) {

    companion object {
        private const val TAG = "NavigationController"
    }

    /**
     * Every transaction and lookup targets this one view, so currentFragment() reports whatever
     * was last placed there, including fragments added on top of another.
     */
    private val containerId: Int = R.id.container
    /**
     * Taken once at construction, so every call on this controller acts on that activity's
     * fragment manager.
     */
    private val fragmentManager: FragmentManager = activity.supportFragmentManager

    /**
     * Returns the most recently added fragment in the container, or null before anything was
     * placed there; because commit() runs later, a fragment committed a moment ago may not be
     * returned yet.
     */
    fun currentFragment(): Fragment? {
        return fragmentManager.findFragmentById(containerId)
    }

    /**
     * Replaces the container content without a back stack entry, so the previous fragment is
     * removed and Back cannot return to it; commit() schedules the change instead of applying it
     * at once.
     */
    fun navigateToTest() {
        L.d(TAG, "navigateToTest")
        val fragment = TestFragment.create()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }

    fun navigateToRequestPermissions() {
        L.d(TAG, "navigateToRequestPermissions")
        val fragment = RequestPermissionsFragment.create()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }

    fun navigateToAppDataLoader() {
        L.d(TAG, "navigateToAppDataLoader")
        val fragment = AppDataLoaderFragment.create()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }

    fun navigateToSplash() {
        L.d(TAG, "navigateToSplash")
        val fragment = SplashFragment.create()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }

    fun navigateToSignIn(phoneNumber: String) {
        L.d(TAG, "navigateToSignIn")
        val fragment = SignInFragment.create(phoneNumber)
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }

    fun navigateToSignUp(phoneNr: String? = null) {
        L.d(TAG, "navigateToSignUp. BackStackEntryCount: ${fragmentManager.backStackEntryCount}.")

        // Clear all backstack and just navigate to SignUp screen.
        while (fragmentManager.backStackEntryCount > 0) {
            L.d(TAG, "popBackStack")
            // The pop is synchronous, so backStackEntryCount drops by one before the loop
            // condition is checked again; with three entries the loop runs three times and sign-up
            // then becomes the only screen.
            fragmentManager.popBackStackImmediate()
        }

        val fragment = SignUpFragment.create(phoneNr)

        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }

    /**
     * Adds the country list over the current screen instead of replacing it, so the screen below
     * keeps its state and Back removes only the list; the selection callback is handed straight to
     * the fragment.
     */
    fun navigateToCountries(showPhoneCodes: Boolean = true, onCountrySelected: (country: Country) -> Unit) {
        L.d(TAG, "navigateToCounties")
        val fragment = CountriesFragment.create(showPhoneCodes, onCountrySelected)
        fragmentManager
            .beginTransaction()
            .add(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToWelcome() {
        L.d(TAG, "navigateToWelcome")
        val fragment = WelcomeFragment.create()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }

    fun navigateToHome(runUsTokenAnimation: Boolean = false, openCategories: Boolean = false, deliveryMode: Boolean = false, comment: String? = null) {
        L.d(TAG, "navigateToHome[openCategories:$openCategories]")
        // Captured before any popping, so both checks below test the screen that was on top when
        // the call came in.
        val currentFragment = fragmentManager.findFragmentById(containerId)

        // If current fragment is AppDataLoaderFragment, remove it and replace it with HomeFragment.
        if (currentFragment is AppDataLoaderFragment) {
            // The loader is swapped for home in one transaction and the back stack is left
            // untouched, since the method returns right after.
            fragmentManager
                .beginTransaction()
                .remove(currentFragment)
                .replace(containerId, HomeFragment.create(runUsTokenAnimation, openCategories, deliveryMode, comment))
                .commit()

            return
        }
        // Pops every back stack entry synchronously; e.g. home then profile pushed with replace:
        // profile is current, the pop restores the old home, and because the captured fragment is
        // not HomeFragment a fresh home with these arguments replaces it, while if home was
        // already on top it is kept and the arguments are not applied.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        if (currentFragment !is HomeFragment) {
            val fragment = HomeFragment.create(runUsTokenAnimation, openCategories, deliveryMode, comment)
            // commitNow attaches home before the method returns, which is allowed here because the
            // transaction adds no back stack entry.
            fragmentManager
                .beginTransaction()
                .replace(containerId, fragment)
                .commitNow()
        }
    }

    fun navigateToProfile() {
        L.d(TAG, "navigateToProfile")
        val fragment = ProfileFragment.create()
        // The transition is set before the transaction runs, so it is used when the fragment
        // enters; Back reverses the replace and brings the previous fragment back.
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToTripHistory() {
        L.d(TAG, "navigateToTripHistory")
        val fragment = MyTripsFragment.create()
        fragment.enterTransition = defaultEnterTransition()

        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Uses add, so the trip list stays attached beneath the details and is not recreated when Back
     * removes them.
     */
    fun navigateToTripDetails(tripId: Long) {
        L.d(TAG, "navigateToTripDetails")
        val fragment = MyTripDetailsFragment.create(tripId)
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .add(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToFavoriteDrivers() {
        L.d(TAG, "navigateToFavoriteDrivers")
        val fragment = FavoriteDriversFragment.create()
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToCommunicationPreferences() {
        L.d(TAG, "navigateToCommunicationPreferences")
        val fragment = CommunicationPreferencesFragment.create()
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .add(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToAccountSettings(hasActiveTrip: Boolean) {
        L.d(TAG, "navigateToAccountSettings[hasActiveTrip:$hasActiveTrip]")
        val fragment = AccountSettingsFragment.create(hasActiveTrip)
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .add(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToPayments() {
        L.d(TAG, "navigateToPayments")
        val fragment = PaymentsFragment.create()
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToPromotions() {
        L.d(TAG, "navigateToPromotions")
        val fragment = PromoFragment.create()
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToCreditCardDetails(cardId: Long) {
        L.d(TAG, "navigateToCreditCardDetails:$cardId")
        val fragment = CreditCardDetailsFragment.create(cardId)
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .add(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToAddCreditCard() {
        L.d(TAG, "navigateToAddCreditCard")
        val fragment = AddCreditCardFragment.create()
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .add(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Shown through its own show() call with no tag rather than a container transaction, so
     * currentFragment() does not return it and the back stack is unchanged.
     */
    fun presentBottomSheetMenu(items: List<MenuItem>) {
        L.d(TAG, "presentBottomSheetMenu")
        BottomSheetMenuFragment
            .create(items)
            .show(fragmentManager, null)
    }

    fun presentUsTokenAgreement(content: String, readOnly: Boolean = false) {
        L.d(TAG, "presentUsTokenAgreement[readOnly:$readOnly]")
        UsTokenAgreementFragment
            .create(content, readOnly)
            .apply {
                // With cancelable off, Back and outside taps do not dismiss the agreement, so
                // closing it is left to the fragment itself.
                this.isCancelable = false
            }
            .show(fragmentManager, null)
    }

    fun navigateToUsToken() {
        L.d(TAG, "navigateToUsToken")
        val fragment = UsTokenFragment.create()

        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToUsTokenTransfer() {
        L.d(TAG, "navigateToUsTokenTransfer")
        val fragment = UsTokenTransferFragment.create()
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToUsTokenCommunityChat() {
        L.d(TAG, "navigateToUsTokenCommunityChat")
        val fragment = UsTokenCommunityChatFragment.create()
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToUsTokenMarketplace() {
        L.d(TAG, "navigateToUsTokenMarketplace")
        val fragment = UsTokenMarketplaceFragment.create()
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToCarSharing() {
        L.d(TAG, "navigateToCarSharing")
        val fragment = CarSharingFragment.create()

        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToScheduledTrips() {
        L.d(TAG, "navigateToScheduledTrips")
        val fragment = ScheduledTripsGraphFragment.create()

        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToActiveTrip(tripId: Long, fromTaskTaken: Boolean) {
        L.d(TAG, "navigateToActiveTrip: tripId = $tripId, fromTaskTaken = $fromTaskTaken")
        // This pop is queued, but queued operations run in the order they were enqueued, so it
        // finishes before the replace below and leaves the trip screen with an empty back stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val fragment = TripFragment.create(tripId, fromTaskTaken)
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }

    fun navigateToTripFinished(
        tripId: Long,
        isShowTips: Boolean,
        price: Float?,
        currencyCode: String?,
        paymentMethodId: Int?,
        driverId: Long?,
        driverName: String?,
        driverPhotoUrl: String?,
        driverFavorite: Boolean?,
        driverPhoneNumber: String?,
        tokensAmount: Float?
    ) {
        L.d(TAG, "navigateToTripFinished")

        val fragment = TripFinishedFragment.create(
            tripId = tripId,
            isShowTips = isShowTips,
            price = price,
            currencyCode = currencyCode,
            paymentMethodId = paymentMethodId,
            driverId = driverId,
            driverName = driverName,
            driverPhotoUrl = driverPhotoUrl,
            driverFavorite = driverFavorite,
            driverPhoneNumber = driverPhoneNumber,
            tokensAmount = tokensAmount
        )

        // Cleared so the summary appears without animation; the screen below stays attached
        // because add is used.
        fragment.enterTransition = null

        fragmentManager
            .beginTransaction()
            .add(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun openCustomerSupport() {
        L.d(TAG, "openCustomerSupport")
        // Opens the Intercom messenger; no fragment transaction or back stack change happens here.
        Intercom.client().present()
    }

    fun navigateToLeaveFeedback() {
        L.d(TAG, "navigateToLeaveFeedback")
        val fragment = LeaveFeedbackFragment.create()
        fragment.enterTransition = defaultEnterTransition()
        fragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun navigateToUrl(url: String) {
        L.d(TAG, "navigateToUrl", url)
        // Each call shows a new instance with no tag, so repeated calls stack separate fragments.
        ExternalWebURLFragment.create(url).show(fragmentManager, null)
    }

    fun pop() {
        L.d(TAG, "pop")
        // Synchronous, so the previous screen is back in the container when this returns; the
        // Boolean result is dropped, and on an empty stack nothing changes.
        fragmentManager.popBackStackImmediate()
    }

    fun popBackStack(): Boolean {
        L.d(TAG, "popBackStack")
        // Read before popping because popBackStack() only queues the pop: with one entry this
        // returns true and the pop runs later, with zero it returns false and nothing is popped.
        val wasNavigatedBack = fragmentManager.backStackEntryCount > 0
        fragmentManager.popBackStack()
        return wasNavigatedBack
    }

    private fun defaultEnterTransition(): Transition {
        // A new set on every call so fragments never share a Transition instance; the slide from
        // the end edge and the fade run together, which is TransitionSet's default ordering.
        return TransitionSet()
            .addTransition(Slide(Gravity.END))
            .addTransition(Fade())
    }

}
