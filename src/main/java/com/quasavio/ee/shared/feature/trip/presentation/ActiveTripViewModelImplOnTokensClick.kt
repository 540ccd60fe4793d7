/*
 * Wraps a view model as a no-argument function that calls its onTokensClick when invoked.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import kotlin.jvm.internal.FunctionReferenceImpl

private class ActiveTripViewModelImplOnTokensClick(
    viewModel: Any,
) : FunctionReferenceImpl(0, viewModel, ActiveTripViewModelImpl::class.java, "onTokensClick", "onTokensClick()V", 0),
    () -> Any? {
    /**
     * The stored receiver is cast at call time, so a receiver of another type throws
     * ClassCastException here.
     */
    override fun invoke(): Any? = (receiver as ActiveTripViewModelImpl).onTokensClick()
}
