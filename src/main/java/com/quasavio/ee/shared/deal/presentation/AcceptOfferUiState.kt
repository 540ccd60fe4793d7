/*
 * Adapts viewModel.accept into a function object taking an OfferUiState.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.presentation.offer.OfferUiState

private class AcceptOfferUiState(private val viewModel: NeedViewModelImpl) :
    (OfferUiState) -> Unit by viewModel::accept
