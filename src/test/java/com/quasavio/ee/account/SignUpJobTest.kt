package com.quasavio.ee.account

import com.quasavio.ee.host.Session
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignUpJobTest {
    @Test
    fun newNumberGetsThePinScreen() {
        val (_, screen) = Session.launch()
        Session.signUp(screen, Session.newPhone())
    }

    @Test
    fun home() {
        Session.home()
    }
}
