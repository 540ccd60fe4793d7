/*
 * Holds a DriversEmptySpaceViewCell row that has no data to bind.
 */
package com.quasavio.ee.presentation.drivers

class EmptySpaceViewHolder(cell: DriversEmptySpaceViewCell) : ListItemHolder(cell)
