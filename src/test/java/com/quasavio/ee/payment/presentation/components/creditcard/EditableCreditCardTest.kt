/*
 * Checks, under Robolectric, that the CreditCard composable's expiry field stores an autofilled
 * expiry as the same four-digit MMYY text that typed input keeps. The test composes the card and
 * captures the autofill tree the fields register into. It then picks the node that declares the
 * expiration-date type, fills it, and reads the flow bound to the expiry state.
 */
package com.quasavio.ee.payment.presentation.components.creditcard

import androidx.compose.ui.autofill.AutofillTree
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.test.junit4.createComposeRule
import com.quasavio.ee.shared.payment.domain.model.CreditCardType
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditableCreditCardTest {
    @get:Rule
    val compose = createComposeRule()

    /** An autofilled expiry with a four-digit year is kept as typed input is, MMYY. */
    @Test
    fun autofilledExpiryKeepsTwoYearDigits() {
        // Each call makes a new field with its own flow, so number, name and cvc never share text
        // with expiry.
        fun field() = TextFieldUiState(text = MutableStateFlow("").cMutableStateFlow())
        val expiry = field()
        // Assigned inside setContent because LocalAutofillTree can only be read during
        // composition.
        lateinit var tree: AutofillTree
        compose.setContent {
            tree = LocalAutofillTree.current
            CreditCard(cardType = CreditCardType.Unknown, number = field(), name = field(), expiry = expiry, cvc = field())
        }
        // Waits for composition so the autofill nodes exist before the tree is searched; first
        // throws if no node declares the expiry type.
        compose.waitForIdle()
        val node = tree.children.values.first { AutofillType.CreditCardExpirationDate in it.autofillTypes }
        // "12/2027" should keep month 12 and the last two year digits 27, giving "1227".
        compose.runOnIdle { tree.performAutofill(node.id, "12/2027") }
        assertEquals("1227", expiry.text.value)
    }
}
