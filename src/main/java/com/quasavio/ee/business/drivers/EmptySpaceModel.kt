/*
 * A ListItem subtype holding id, category id and a half-size flag.
 */
package com.quasavio.ee.business.drivers

data class EmptySpaceModel (
    override val id: Long,
    override val categoryId: Long,
    val halfSize: Boolean
) : ListItem()
