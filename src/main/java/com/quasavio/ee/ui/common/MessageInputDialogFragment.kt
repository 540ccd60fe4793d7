/*
 * Shows a full-width dialog with a message field and passes non-blank text to the caller's
 * callback. The constructor supplies the context, title and callback. The system uses the
 * no-argument constructor when it re-creates the dialog, and that path has none of them, so
 * onCreate closes any restored copy. onStart sizes the window and keeps the keyboard shown.
 * onDismiss then asks the host activity's window to hide the keyboard.
 */
package com.quasavio.ee.ui.common

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.quasavio.ee.App
import com.quasavio.ee.core_ui.R

class MessageInputDialogFragment(
    private val context: Context,
    @StringRes
    private val titleResId: Int,
    private val onOkClicked: (message: String?) -> Unit
) : DialogFragment() {

    /**
     * The system re-creates a shown dialog through this constructor after a rotation or a process
     * restore. The callback is gone by then, so onCreate closes that dialog at once.
     */
    constructor() : this(App.instance, 0, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is non-null only on re-creation, which is the case where titleResId
        // is 0 and the callback does nothing.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composerView = MessageComposerView(context)

        composerView.tvTitle.setText(titleResId)
        composerView.etMessage.requestFocus()

        composerView.btnCancel.setOnClickListener { dismiss() }

        composerView.btnOk.setOnClickListener {
            // Input made only of spaces, such as "   ", trims to empty, so the error shows and the
            // dialog stays open.
            if (composerView.etMessage.text == null || composerView.etMessage.text.toString().trim().isEmpty()) {
                val errorMsg = context.getString(R.string.please_enter_a_message)
                composerView.etMessage.error = errorMsg
            } else {
                dismiss()
                // The callback gets the untrimmed text, so leading and trailing spaces are kept.
                onOkClicked(composerView.etMessage.text?.toString())
            }
        }

        return composerView
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        super.onDismiss(dialogInterface)
    }
}
