/*
 * Shows a fixed list of trip history models in a RecyclerView, with each row built as a TripCell.
 * Binding fills the cell from the model and sends two kinds of taps to the Listener: a tap on the
 * whole row and a tap on the call icon. When a row is recycled, the holder calls recycle on the
 * car photo view. The list is kept as passed in, and the adapter never posts change notifications.
 */
package com.quasavio.ee.presentation.triphistory

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quasavio.ee.R
import com.quasavio.ee.presentation.loadImage
import com.quasavio.ee.presentation.recycle
import com.quasavio.ee.presentation.isGone
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryUiModel
import com.quasavio.ee.ui.trips.TripCell

class TripHistoryAdapter(
    private val items: List<TripHistoryUiModel>,
    private val listener: Listener
) : RecyclerView.Adapter<TripHistoryAdapter.TripsCellViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripsCellViewHolder =
        TripsCellViewHolder(
            TripCell(parent.context))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: TripsCellViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        // Listeners are set again on each bind, so a reused cell reports the item now at its
        // position and not the item it showed before.
        holder.itemView.setOnClickListener {
            listener.onTripItemClick(item)
        }
        (holder.itemView as TripCell).ivCall.setOnClickListener {
            listener.onTripItemCallClick(item)
        }
    }

    override fun onViewRecycled(holder: TripsCellViewHolder) {
        holder.onRecycle()
    }

    interface Listener {
        fun onTripItemClick(model: TripHistoryUiModel)
        fun onTripItemCallClick(model: TripHistoryUiModel)
    }

    class TripsCellViewHolder(val cell: TripCell) : RecyclerView.ViewHolder(cell) {
        fun bind(model: TripHistoryUiModel) {
            cell.ivCarPhoto.loadImage(
                url = model.vehicleSmallPhotoUrl,
                errorRes = R.drawable.default_car)
            cell.tvTime.text = model.date
            // The call icon is hidden when the model says calling the driver is not offered.
            cell.ivCall.isGone = !model.displayCallDriver
            cell.tvPickup.text = model.pickupAddress
            // A null drop address shows a localized placeholder instead of an empty field.
            cell.tvDestination.text = model.dropAddress ?: cell.context.getString(R.string.unknown_destination)
        }

        fun onRecycle() {
            cell.ivCarPhoto.recycle()
        }
    }
}
