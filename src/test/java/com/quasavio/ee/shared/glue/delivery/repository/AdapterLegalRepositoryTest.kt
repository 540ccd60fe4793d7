/*
 * Checks that AdapterLegalRepository turns the account repository's agreement list into a single
 * delivery agreement and forwards accepting to it. A proxy that throws on every call backs the
 * fake, so only the two overridden agreement members can be reached. The fake records each accept
 * call and lets the test swap its answer between calls.
 */
package com.quasavio.ee.shared.glue.delivery.repository

import com.quasavio.ee.shared.account.domain.model.Agreement
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.delivery.domain.model.LegalAgreement
import java.lang.reflect.Proxy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Every call on this proxy throws with the method name, so any member FakeAccounts does not
 * override fails the test.
 */
private val unused = Proxy.newProxyInstance(
    AccountRepository::class.java.classLoader, arrayOf(AccountRepository::class.java),
) { _, method, _ -> error("unused: ${method.name}") } as AccountRepository

class AdapterLegalRepositoryTest {
    /** Answers the two agreement calls the adapter makes; every other member throws. */
    private class FakeAccounts(var agreements: Result<List<Agreement>>) : AccountRepository by unused {
        /**
         * Holds each (id, accepted) pair passed to acceptAgreement, in call order.
         */
        val accepted = mutableListOf<Pair<Long, Boolean>>()
        /**
         * Returns whatever agreements holds at call time and ignores forceReload.
         */
        override suspend fun getUnacceptedAgreements(forceReload: Boolean) = agreements
        override suspend fun acceptAgreement(id: Long, accepted: Boolean): Result<Unit> {
            this.accepted += id to accepted
            return Result.success(Unit)
        }
    }

    /**
     * A delivery agreement has the token flag cleared, and a non-delivery one has it set. The
     * second and third values are "t" and "c" followed by the id.
     */
    private fun agreement(id: Long, delivery: Boolean) =
        Agreement(id, "t$id", "c$id", null, isTokenAgreement = !delivery, isDeliveryAgreement = delivery, false)

    @Test
    fun `only the first delivery agreement is offered, none gives null, failures pass through`() = runTest {
        // Agreement 1 is a token one and agreements 2 and 3 are delivery ones, so the adapter must
        // skip 1 and stop at 2.
        val accounts = FakeAccounts(Result.success(listOf(agreement(1, false), agreement(2, true), agreement(3, true))))
        val adapter = AdapterLegalRepository(accounts)
        assertEquals(Result.success(LegalAgreement(2, "t2", "c2")), adapter.getUnacceptedAgreement())

        accounts.agreements = Result.success(listOf(agreement(1, false)))
        // A list with no delivery agreement gives a success holding null, not a failure.
        assertEquals(Result.success(null), adapter.getUnacceptedAgreement())

        val failure = IllegalStateException("down")
        accounts.agreements = Result.failure(failure)
        // The same exception instance comes back, unwrapped and unchanged.
        assertEquals(failure, adapter.getUnacceptedAgreement().exceptionOrNull())
    }

    @Test
    fun `accepting a delivery agreement accepts it rather than declining`() = runTest {
        val accounts = FakeAccounts(Result.success(emptyList()))
        AdapterLegalRepository(accounts).acceptAgreement(9)
        // A single call is recorded, with id 9 and true as the accepted flag.
        assertEquals(listOf(9L to true), accounts.accepted)
    }
}
