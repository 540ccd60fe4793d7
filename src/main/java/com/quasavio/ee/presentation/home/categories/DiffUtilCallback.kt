package com.quasavio.ee.presentation.home.categories

import androidx.recyclerview.widget.DiffUtil
import com.quasavio.ee.business.home.CarClassInfo

/**
 * Rows are the same item when their ids match; a row whose fields changed in any way (selection,
 * expansion, price, ETA) is rebound.
 */
internal class DiffUtilCallback(
    private val oldList: List<CarClassInfo>,
    private val newList: List<CarClassInfo>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].id == newList[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
