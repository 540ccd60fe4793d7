package com.quasavio.ee.data.entity

/**
 * Provider company holding the task.
 */
data class CurrentTaskTaxiCompanyEntity(val title: String?)
