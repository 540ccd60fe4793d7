package com.quasavio.ee.data.entity

/**
 * Time estimation for queue vehicles
 */
class QueueCategoryEstimation(
    val time: Float?,
    val average_time: Float?
)
