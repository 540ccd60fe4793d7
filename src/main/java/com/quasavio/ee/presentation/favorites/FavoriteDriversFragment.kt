/*
 * Shows the favorite drivers in a grid and lets the user delete one with a long press.
 * onCreateView builds FavoriteDriversView and starts its compositions, which onDestroyView
 * disposes. onActivityCreated then obtains the view model, wires back navigation and the
 * observers, and installs the adapter. The adapter keeps no list of its own: it reads the count
 * and the items from the view model on each call. The view model must therefore report every
 * change, through driversChanged for a full refresh or through the index that removeDriver returns
 * for a single removal.
 */
package com.quasavio.ee.presentation.favorites

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.quasavio.ee.R
import com.quasavio.ee.business.favorites.FavoriteDriverModel
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.loadImage
import com.quasavio.ee.presentation.recycle
import com.quasavio.ee.util.log.L

class FavoriteDriversFragment : BaseFragment() {
    companion object {
        fun create(): FavoriteDriversFragment {
            return FavoriteDriversFragment()
        }

        const val TAG = "FavoriteDriversFragment"
    }

    private lateinit var driversView: FavoriteDriversView
    private lateinit var viewModel: FavoriteDriversViewViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val context: Context = activity as Context
        driversView = FavoriteDriversView(context)
        driversView.createCompositions()
        return driversView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        driversView.disposeCompositions()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        L.d(TAG, "onActivityCreated")

        // Scoped to this fragment, so the same view model, built by the factory around the
        // favoriteDrivers service, is returned again after a configuration change.
        viewModel = ViewModelProvider(this,
            FavoriteDriversViewViewModel.FACTORY(serviceProvider.favoriteDrivers()))
                .get(FavoriteDriversViewViewModel::class.java)
        driversView.appBar.onNavigationIconClick = {
            navController?.popBackStack()
        }
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // Loading state is not shown on this screen
        })
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so no
        // refresh reaches a disposed view. A null value is ignored.
        viewModel.driversChanged.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                driversView.rvItems.adapter?.notifyDataSetChanged()
            }
        })
        // Set last because getItemCount reads the lateinit viewModel, and attaching the adapter
        // earlier could let a layout pass touch it before it is assigned.
        driversView.rvItems.adapter = DriversAdapter()
    }

    inner class DriversAdapter : RecyclerView.Adapter<FavoriteDriversCellViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteDriversCellViewHolder {
            val cell = FavoriteDriversCell(parent.context)
            return FavoriteDriversCellViewHolder(cell)
        }

        override fun getItemCount(): Int {
            return viewModel.itemsCount()
        }

        override fun onBindViewHolder(holder: FavoriteDriversCellViewHolder, position: Int) {
            holder.bind(viewModel.itemAt(position))
            holder.itemView.setOnLongClickListener {
                // Positions shift after removals, so read the current one on click
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    showDeleteItemAlert(viewModel.itemAt(currentPosition))
                }
                // Returning true marks the long press as handled.
                true
            }
        }

        override fun onViewRecycled(holder: FavoriteDriversCellViewHolder) {
            // Pairs with loadImage in bind: the photo view goes through recycle whenever
            // RecyclerView reuses the holder.
            holder.onRecycle()
        }
    }

    private fun showDeleteItemAlert(model: FavoriteDriverModel) {
        // No dialog is shown once the fragment is detached, and the check also keeps
        // requireActivity below from throwing.
        if (activity != null) {
            val builder = AlertDialog.Builder(requireActivity(),
                    R.style.AlertDialog)
            builder.setTitle(com.quasavio.ee.core_ui.R.string.favorite_drivers_delete_dialog_title)
            builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, i: Int -> dialog.dismiss() }
            builder.setPositiveButton(com.quasavio.ee.core_ui.R.string.delete) { dialog: DialogInterface, i: Int ->
                dialog.dismiss()
                // removeDriver yields the removed index or null. Only an index triggers
                // notifyItemRemoved, which animates that one cell instead of rebinding the whole
                // grid.
                val item = viewModel.removeDriver(model)
                if (item != null) {
                    driversView.rvItems.adapter?.notifyItemRemoved(item)
                }
            }
            builder.create().show()
        }
    }

    inner class FavoriteDriversCellViewHolder(val cell: FavoriteDriversCell)
        : RecyclerView.ViewHolder(cell) {
        fun bind(model: FavoriteDriverModel) {
            cell.carPhoto.loadImage(model.carPhotoUrl, placeholderRes = R.drawable.default_car)
            cell.driver.text = model.driverName
            cell.car.text = model.carInfo
        }

        fun onRecycle() {
            cell.carPhoto.recycle()
        }
    }
}
