/*
 * Sealed root for list entries; each subtype must supply id and categoryId.
 */
package com.quasavio.ee.business.drivers

sealed class ListItem {
    abstract val id: Long

    abstract val categoryId: Long
}
