package com.quasavio.ee.jobs

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.quasavio.ee.host.Screen
import com.quasavio.ee.host.Session
import com.quasavio.ee.host.Session.expect
import com.quasavio.ee.host.appWindows
import com.quasavio.ee.host.viewTree
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sign-up forms with date and country pickers: car sharing (J19) and token registration (J46). */
@RunWith(RobolectricTestRunner::class)
class SignUpFormsJobsTest {

    /** J19: Cars → Book → Sign up, the three steps filled in → Submit → back on car sharing, the account linked. */
    @Test
    fun carSharingSignUpLinksTheAccount() {
        val screen = carSharingSignUp("49001010000", "mari.${System.nanoTime()}@example.com")
        assertTrue(screen.laidOut("Account linked"))
    }

    /** A 422 from the car-sharing service shows its message; Continue leaves the person on the form. */
    @Test
    fun carSharingSignUpErrorShowsTheServersMessage() {
        val screen = carSharingSignUp("12345", "jaan.${System.nanoTime()}@example.com")
        expect(screen, "Personal code must have 11 digits")
        assertTrue(screen.tap("Continue"))
        expect(screen, "Driving licence")
    }

    /** J46: Drawer → Register for tokens; names, date of birth and country → Save → the overlay closes with the success message. */
    @Test
    fun tokenRegistrationFromTheDrawer() {
        val screen = Session.home()
        screen.settle(500)
        assertTrue(screen.tap("menu"))
        expect(screen, "Register for tokens")
        assertTrue(screen.tap("Register for tokens"))
        expect(screen, "Registration")
        fill(screen, "First name", "Mari")
        fill(screen, "Last name", "Tamm")
        assertTrue(screen.tap("Date of birth"))
        pickDate(screen, LocalDate.now().withDayOfMonth(1).withYear(1990))
        assertTrue(screen.tap("Country"))
        country(screen, "Estonia")
        assertTrue(screen.tapSoon("Save"))
        expect(screen, "You are registered for tokens")
        assertTrue(screen.texts().none { it == "Registration" })
    }

    /** Home → Cars → Book → Sign up, then the form's three steps filled in and submitted. */
    private fun carSharingSignUp(idNumber: String, email: String): Screen {
        val screen = Session.homeAt(59.437, 24.7536)
        assertTrue(screen.tapSoon("Cars"))
        assertTrue(screen.laidOut("Book"))
        assertTrue(screen.tap("Book"))
        assertTrue(screen.laidOut("Link your account"))
        assertTrue(screen.tap("Sign up"))
        expect(screen, "Personal information")
        fill(screen, "First name", "Mari")
        fill(screen, "Last name", "Tamm")
        assertTrue(screen.tap("Date of birth"))
        pickDate(screen, LocalDate.now().withDayOfMonth(1).withYear(1990))
        fill(screen, "ID number", idNumber)
        fill(screen, "Email", email)
        assertTrue(screen.tap("Continue"))
        expect(screen, "Address")
        assertTrue(screen.tap("Country of residence"))
        country(screen, "Finland")
        fill(screen, "City", "Helsinki")
        fill(screen, "Street", "Mannerheimintie")
        fill(screen, "House", "5")
        assertTrue(screen.tap("Continue"))
        expect(screen, "Driving licence")
        expect(screen, "Finland") // the issuing country, from the address
        fill(screen, "Driving licence number", "EE123456")
        assertTrue(screen.tap("Expiry date"))
        pickDate(screen, LocalDate.now().withDayOfMonth(1).plusYears(3))
        assertTrue(screen.tap("Submit"))
        return screen
    }

    /** In the open date picker: the year from the year list, then the day in the month shown, then OK. */
    private fun pickDate(screen: Screen, date: LocalDate) {
        assertTrue(screen.tapSoon("Switch to selecting a year"))
        screen.settle(500)
        val years = composeNodes().last { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
        years.config[SemanticsActions.ScrollToIndex].action!!.invoke(date.year - 1900) // the pickers' years run from 1900
        screen.settle(500)
        assertTrue(screen.tapSoon("${date.year}"))
        screen.settle(500)
        assertTrue(screen.tapSoon("${date.month.getDisplayName(TextStyle.FULL, Locale.US)} ${date.dayOfMonth}, ${date.year}"))
        assertTrue(screen.tap("OK"))
        screen.settle(500)
    }

    /** On the countries list: filters by the name's start, then taps the country. */
    private fun country(screen: Screen, name: String) {
        expect(screen, "Countries")
        assertTrue(screen.type(name.take(4)))
        expect(screen, name) // lays the filtered list out
        assertTrue(screen.tap(name))
        screen.settle(1000)
    }

    private fun composeNodes(): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return appWindows().filter { it.isShown }.flatMap { viewTree(it) }.filter { it.isShown }.filterIsInstance<ViewRootForTest>()
            .flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /** Taps the field labelled [label] and types [text] into it. */
    private fun fill(screen: Screen, label: String, text: String) = assertTrue(screen.tap(label) && screen.type(text))
}
