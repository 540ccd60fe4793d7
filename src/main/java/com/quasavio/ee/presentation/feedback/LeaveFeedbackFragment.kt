/*
 * Shows a screen where the user writes a feedback message and sends it. onCreateView builds a
 * LeaveFeedbackView and creates its compositions, and onDestroyView disposes them.
 * onActivityCreated gets the view model and observes loading, which locks the input and shows
 * progress. It also observes feedbackSent, which shows a success alert that navigates back or a
 * generic alert, and it wires the app bar buttons. A blank message is refused with a shake; any
 * other message hides the keyboard and goes to sendFeedback.
 */
package com.quasavio.ee.presentation.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.quasavio.ee.hideKeyboard
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.common.CardAlertView
import com.quasavio.ee.presentation.isGone
import com.quasavio.ee.presentation.shake
import com.quasavio.ee.showKeyboard
import com.quasavio.ee.ui.support.LeaveFeedbackView
import com.quasavio.ee.util.log.L

class LeaveFeedbackFragment : BaseFragment() {

    private lateinit var viewModel: LeaveFeedbackViewViewModel
    /**
     * Assigned in onCreateView; every use comes later in the lifecycle, because reading it earlier
     * throws.
     */
    private lateinit var view: LeaveFeedbackView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        view = LeaveFeedbackView(inflater.context)
            .apply { createCompositions() }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view.disposeCompositions()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        L.d(TAG, "onActivityCreated")
        // The factory passes in the feedback service; the provider is scoped to this fragment, so
        // the same view model survives configuration changes.
        this.viewModel = ViewModelProvider(
            this,
            LeaveFeedbackViewViewModel.FACTORY(serviceProvider.feedback())
        ).get(LeaveFeedbackViewViewModel::class.java)
        // Null values are ignored.
        this.viewModel.loading.observe(viewLifecycleOwner) { b -> b?.let { handleLoading(it) } }
        this.viewModel.feedbackSent.observe(viewLifecycleOwner) { it?.let { sent ->
            val activity = this.activity ?: return@observe
            if (sent == true) {
                // The text is cleared only on success, so a failed send keeps the draft.
                this.view.etMessage.setText("")
                CardAlertView
                    .feedbackSent(requireContext())
                    .apply { this.onPositiveClickListener = { activity.onBackPressed() } }
                    .showInContainer(activity.findViewById<View>(android.R.id.content) as ViewGroup)
            } else {
                // Any non-true result, including false, shows the generic alert with no custom
                // text.
                CardAlertView
                    .default(requireContext(), null)
                    .showInContainer(activity.findViewById<View>(android.R.id.content) as ViewGroup)
            }
        } }
        this.view.appBar.onNavigationIconClick = {
            hideKeyboard(this.view.etMessage)
            activity?.onBackPressed()
        }
        this.view.appBar.onActionIconClick = { onSendButtonClicked() }
        this.view.etMessage.showKeyboard()
    }

    /**
     * true disables the field, its layout and the send action and shows the progress bar; false
     * reverses each of them.
     */
    private fun handleLoading(loading: Boolean) {
        L.d(TAG, "handleLoading[loading:$loading]")
        this.view.tilMessage.isEnabled = !loading
        this.view.etMessage.isEnabled = !loading
        this.view.appBar.actionIconEnabled = !loading
        this.view.pbSending.isGone = !loading
    }

    private fun onSendButtonClicked() {
        L.d(TAG, "onSendButtonClicked")
        val message = this.view.etMessage.text?.toString()
        // Null, empty or whitespace-only text such as "  " only shakes the field and sends
        // nothing.
        if (message.isNullOrBlank()) {
            this.view.etMessage.shake(2f, 0)
        } else {
            hideKeyboard(this.view.etMessage)
            this.viewModel.sendFeedback(message)
        }
    }

    companion object {

        fun create() = LeaveFeedbackFragment()

        private const val TAG = "LeaveFeedbackFragment"
    }
}
