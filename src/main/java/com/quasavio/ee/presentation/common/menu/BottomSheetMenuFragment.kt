/*
 * Shows menu items in a bottom sheet dialog and reports the choice through the fragment result API
 * under REQUEST_ID_KEY. create stores item ids, icons and titles as parallel argument lists, and
 * createCompositions rebuilds MenuItem objects from them with new click handlers inside a Compose
 * view. Callers read the posted id with fromBundle, where RESULT_CLOSE marks a close.
 */
package com.quasavio.ee.presentation.common.menu

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quasavio.ee.core_ui.dialog.BottomSheetMenu
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.core.presentation.menu.MenuItem

class BottomSheetMenuFragment : BottomSheetDialogFragment() {

    companion object {
        private const val ARGS_IDS_KEY = "args.ids_key"
        private const val ARGS_ICONS_KEY = "args.icons_key"
        private const val ARGS_TITLES_KEY = "args.titles_key"
        private const val ARGS_RESULT_KEY = "args.result_key"
        const val REQUEST_ID_KEY = "args.bs_menu_request_id"
        const val RESULT_CLOSE = "args.result_close"

        /**
         * Click lambdas are not stored; only id, icon and title go into the arguments, so the menu
         * can be rebuilt from them after recreation.
         */
        fun create(items: List<MenuItem>) = BottomSheetMenuFragment().also {
            it.arguments = bundleOf(
                ARGS_IDS_KEY to items.map { item -> item.id },
                ARGS_ICONS_KEY to items.map { item -> item.iconResId },
                ARGS_TITLES_KEY to items.map { item -> item.title }
            )
        }

        fun toBundle(itemId: String) = bundleOf(
            ARGS_RESULT_KEY to itemId
        )

        /**
         * Returns null if the bundle has no result key.
         */
        fun fromBundle(bundle: Bundle) = bundle.getString(ARGS_RESULT_KEY)
    }

    private lateinit var containerView: FrameLayout

    /**
     * containerView is assigned before createCompositions, which needs it to attach the Compose
     * view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = FrameLayout(inflater.context).also {
        containerView = it

        createCompositions()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        disposeCompositions()
    }

    private fun createCompositions() {
        // Missing lists become empty. icons and titles are read by position in ids, so each needs
        // at least as many entries as ids or the lookup throws.
        val ids = requireArguments().getStringArrayList(ARGS_IDS_KEY) ?: listOf()
        val icons = requireArguments().getIntegerArrayList(ARGS_ICONS_KEY) ?: listOf()
        val titles = requireArguments().getStringArrayList(ARGS_TITLES_KEY) ?: listOf()

        val items = ids.mapIndexed{ i, id -> MenuItem(
            id = id,
            iconResId = icons[i],
            title = titles[i],
            onClick = {
                setFragmentResult(REQUEST_ID_KEY, toBundle(id))
                dismiss()
            })
        }

        containerView.addComposeView {
            ForusTheme {
                BottomSheetMenu(
                    items,
                    onCloseClick = {
                        setFragmentResult(REQUEST_ID_KEY, toBundle(RESULT_CLOSE))
                        dismiss()
                    }
                )
            }
        }
    }

    /**
     * Called from onDestroyView so the Compose views are removed before the view is released.
     */
    private fun disposeCompositions() {
        containerView.removeComposeViews()
        containerView.removeAllViews()
    }

    /**
     * Runs on any dismissal, including the dismiss() calls in the click handlers.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        setFragmentResult(REQUEST_ID_KEY, toBundle(RESULT_CLOSE))
    }

}
