/*
 * Shows a list of suggestion models as AddressSuggestionCell rows and reports taps to a Listener.
 * The caller pushes each whole new list through replaceItems. Binding copies the icon, title and
 * subtitle from the model at a position and attaches a click handler that passes that same model
 * back.
 */
package com.quasavio.ee.presentation.address

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quasavio.ee.presentation.util.ResourcesUtil
import com.quasavio.ee.shared.feature.location.presentation.suggestions.SuggestionUiModel

class AddressSuggestionsAdapter(private val listener: Listener) :
    RecyclerView.Adapter<AddressSuggestionsAdapter.AddressSuggestionHolder>() {

    interface Listener {
        fun onSuggestionClick(model: SuggestionUiModel)
    }

    private var items: List<SuggestionUiModel> = emptyList()

    /**
     * Lists are compared by equality, so pushing an equal list does nothing, while any difference
     * redraws every row without diffing.
     */
    fun replaceItems(items: List<SuggestionUiModel>) {
        if (items != this.items) {
            this.items = items
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressSuggestionHolder {
        // getItemViewType only ever returns ITEM_TYPE_SUGGESTION, so any other value is rejected.
        if (viewType != ITEM_TYPE_SUGGESTION) throw IllegalArgumentException("Invalid viewType $viewType!")
        return AddressSuggestionHolder.Suggestion(AddressSuggestionCell(parent.context))
    }

    override fun onBindViewHolder(holder: AddressSuggestionHolder, position: Int) {
        if (holder is AddressSuggestionHolder.Suggestion) {
            val model = items[position]
            // The icon is looked up from the model's string key through ResourcesUtil.
            holder.cell.icon.setImageResource(ResourcesUtil.drawableResId(model.iconKey, holder.itemView.context))
            holder.cell.title.text = model.title
            holder.cell.subtitle.text = model.subtitle
            // The click listener is replaced on every bind, so a recycled row reports the model it
            // now shows, not an earlier one.
            holder.itemView.setOnClickListener {
                listener.onSuggestionClick(model)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return ITEM_TYPE_SUGGESTION
    }

    sealed class AddressSuggestionHolder(view: View) : RecyclerView.ViewHolder(view) {
        class Suggestion(val cell: AddressSuggestionCell) : AddressSuggestionHolder(cell)
    }

    companion object {
        private const val ITEM_TYPE_SUGGESTION = 0
    }
}
