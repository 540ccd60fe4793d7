/*
 * Sends free-text app feedback through FeedbackService on the view model's coroutine scope and
 * reports progress and outcome to the UI through two event streams. sendFeedback sets loading to
 * true, suspends on the service call, publishes the returned result on feedbackSent, and then sets
 * loading back to false.
 */
package com.quasavio.ee.presentation.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quasavio.ee.business.feedback.FeedbackService
import com.quasavio.ee.presentation.BaseViewModel
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.log.L
import com.quasavio.ee.util.singleArgViewModelFactory
import kotlinx.coroutines.launch

class LeaveFeedbackViewViewModel(private val feedbackService: FeedbackService) : BaseViewModel() {
    companion object {
        private const val TAG = "LeaveFeedbackViewViewModel"
        /**
         * Builds a ViewModelProvider factory that injects the given FeedbackService into each new
         * instance.
         */
        val FACTORY: (FeedbackService) -> ViewModelProvider.NewInstanceFactory =
            singleArgViewModelFactory(::LeaveFeedbackViewViewModel)
    }

    private val _loading = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    private val _feedbackSent = SingleLiveEvent<Any>()
    val feedbackSent: LiveData<Any> get() = _feedbackSent

    init {
        L.d(TAG, "init")
    }

    fun sendFeedback(text: String) {
        L.d(TAG, "sendFeedback")
        viewModelScope.launch {
            _loading.value = true
            val result = feedbackService.sendAppFeedback(text, true)
            // Observers receive the service result unchanged, so the UI decides what a success or
            // failure value means.
            _feedbackSent.value = result
            _loading.value = false
        }
    }
}
