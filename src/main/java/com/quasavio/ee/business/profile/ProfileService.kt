/*
 * Declares suspending operations to update name and email and to read profile data.
 */
package com.quasavio.ee.business.profile

interface ProfileService {
    suspend fun changeProfileData(name: String, email: String?): Boolean
    suspend fun getProfileData(): ProfileDataModel?
}
