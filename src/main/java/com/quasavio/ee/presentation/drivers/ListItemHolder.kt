/*
 * Base holder for drivers list rows, with an overridable recycle hook that defaults to doing
 * nothing.
 */
package com.quasavio.ee.presentation.drivers

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ListItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    open fun onRecycle() {}
}
