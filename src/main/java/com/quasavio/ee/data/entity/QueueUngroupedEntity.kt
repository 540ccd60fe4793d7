/*
 * Carries a queue identifier, an optional fixprice_hash and its queue items.
 */
package com.quasavio.ee.data.entity

data class QueueUngroupedEntity(
  val queue_id: Long,
  val fixprice_hash: String?,
  val queue: List<QueueItemEntity>,
)
