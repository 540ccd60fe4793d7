/*
 * Holds nullable profile fields that ProfileServiceImpl builds from a fetched profile.
 */
package com.quasavio.ee.business.profile

data class ProfileDataModel (
    val name: String?,
    val telephone: String?,
    val email: String?,
)
