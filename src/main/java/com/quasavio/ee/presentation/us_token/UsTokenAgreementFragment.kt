/*
 * Shows agreement text in a bottom sheet that the user must accept through a checkbox before
 * collecting. The caller builds it with create, passing HTML content and a read-only flag through
 * the fragment arguments. onViewCreated reads those arguments and wires the listeners. Closing or
 * collecting posts one action string under REQUEST_ID_KEY and then dismisses the sheet, and the
 * listener decodes that action with fromBundle.
 */
package com.quasavio.ee.presentation.us_token

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quasavio.ee.R
import com.quasavio.ee.asHtml
import com.quasavio.ee.core_ui.util.openUrlInBrowser
import com.quasavio.ee.presentation.activity.MainActivity
import com.quasavio.ee.util.Device
import kotlin.math.roundToInt

class UsTokenAgreementFragment : BottomSheetDialogFragment() {

    private var readOnly: Boolean = false

    private lateinit var contentView: UsTokenAgreementView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        contentView = UsTokenAgreementView(context).apply {
            // The sheet takes 80% of the screen height, rounded; a 2000 px screen gives a 1600 px
            // sheet.
            val bottomSheetHeight = (Device.screenHeight() * 0.8f).roundToInt()
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomSheetHeight)
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the content argument is absent, so the fragment must be built through create.
        val content = requireNotNull(requireArguments().getString(ARGS_CONTENT_KEY))
        readOnly = requireArguments().getBoolean(ARGS_READ_ONLY_KEY)

        contentView.tvAgreement.text = content.asHtml()

        contentView.ivClose.setOnClickListener {
            sendResultAndDismiss(ACTION_CLOSE)
        }

        contentView.cbAgree.setOnCheckedChangeListener { _, _ ->
            updateCollectButtonState()
        }

        // Tapping the title toggles the checkbox
        contentView.tvAgreeTitle.setOnClickListener {
            // Setting isChecked fires the checked-change listener above, so the button's alpha
            // follows this toggle as well.
            contentView.cbAgree.isChecked = !contentView.cbAgree.isChecked
        }

        // Sets the starting alpha before any toggle, since the listener only runs on changes.
        updateCollectButtonState()

        contentView.btnCollect.setOnClickListener {
            if (readOnly) {
                sendResultAndDismiss(ACTION_CLOSE)
                return@setOnClickListener
            }

            // The button is only dimmed, never disabled, so an unchecked tap is silently ignored
            // here.
            if (contentView.cbAgree.isChecked) {
                sendResultAndDismiss(ACTION_COLLECT)
            }
        }

        contentView.btnTerms.setOnClickListener {
            // If no browser can open the document, it falls back to in-app navigation; when the
            // host is not MainActivity, nothing happens.
            if (!requireContext().openUrlInBrowser("https://token.example/us-token-rights-agreement.pdf")) {
                (activity as? MainActivity)?.navController?.navigateToUrl("https://token.example/us-token-rights-agreement.pdf")
            }
        }

        // Read-only mode hides the consent row and terms link and turns the button into a plain
        // Close.
        if (readOnly) {
            contentView.llAgree.visibility = View.GONE
            contentView.collectSpacer.visibility = View.VISIBLE
            contentView.btnTerms.visibility = View.GONE
            contentView.btnCollect.setText(R.string.close)
        }

        (dialog as? BottomSheetDialog)?.behavior?.apply {
            skipCollapsed = true
            // Opening fully expanded and non-draggable means the sheet can only be left through
            // the buttons or the dialog's own dismissal.
            isDraggable = false
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun updateCollectButtonState() {
        contentView.btnCollect.alpha = if (contentView.cbAgree.isChecked || readOnly) 1f else 0.5f
    }

    private fun sendResultAndDismiss(action: String) {
        // The action is wrapped under ARGS_RESULT_KEY, which only fromBundle reads back.
        setFragmentResult(REQUEST_ID_KEY, action.toBundle())
        dismiss()
    }

    companion object {

        const val REQUEST_ID_KEY = "args.us_token_agreement_request_id"

        const val ACTION_COLLECT = "args.action_collect"
        const val ACTION_CLOSE = "args.action_close"

        private const val ARGS_CONTENT_KEY = "args.content_key"
        private const val ARGS_RESULT_KEY = "args.result_key"
        private const val ARGS_READ_ONLY_KEY = "args.read_only_key"

        fun create(content: String, readOnly: Boolean) = UsTokenAgreementFragment().apply {
            arguments = bundleOf(
                ARGS_CONTENT_KEY to content,
                ARGS_READ_ONLY_KEY to readOnly,
            )
        }

        private fun String.toBundle() = bundleOf(ARGS_RESULT_KEY to this)

        /**
         * Returns null when the bundle lacks the result key.
         */
        fun fromBundle(bundle: Bundle): String? = bundle.getString(ARGS_RESULT_KEY)
    }
}
