/*
 * Returns the repository's current app settings right away, or AppSettings.fromRemote() when the
 * repository flow holds null.
 */
package com.quasavio.ee.shared.core.domain.use_case

import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.repository.CoreRepository

class GetAppSettings(
    private val repository: CoreRepository,
) {

    operator fun invoke(): AppSettings {
        return repository.appSettingsFlow.value ?: AppSettings.fromRemote()
    }
}
