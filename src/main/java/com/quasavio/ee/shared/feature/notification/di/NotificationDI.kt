/*
 * Registers the notification feature with Koin. The API is built on an injected client, the
 * repository builds on that API and injected settings, and the save and sync use cases both build
 * on the repository. Koin resolves each `get()` by type when the binding is first requested.
 */
package com.quasavio.ee.shared.feature.notification.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.di.getWith
import com.quasavio.ee.shared.feature.notification.data.api.NotificationApi
import com.quasavio.ee.shared.feature.notification.data.api.NotificationApiImpl
import com.quasavio.ee.shared.feature.notification.data.repository.NotificationRepositoryImpl
import com.quasavio.ee.shared.feature.notification.domain.repository.NotificationRepository
import com.quasavio.ee.shared.feature.notification.domain.use_case.SavePushNotificationTokenUseCase
import com.quasavio.ee.shared.feature.notification.domain.use_case.SyncPushNotificationTokenUseCase
import org.koin.dsl.module

object NotificationDI {
    /**
     * Every binding is a `single`, so the two use cases share one repository instance, and through
     * it one API.
     */
    val module = module {
        single<NotificationApi> {
            NotificationApiImpl(client = get())
        }

        single<NotificationRepository> {
            NotificationRepositoryImpl(
                api = get(),
                settings = get(),
                logger = getWith<Logger>("Repository"),
            )
        }

        single<SavePushNotificationTokenUseCase> {
            SavePushNotificationTokenUseCase(repository = get())
        }

        single<SyncPushNotificationTokenUseCase> {
            // `appInfo` must have a binding in another loaded module, or resolving this use case
            // fails.
            SyncPushNotificationTokenUseCase(
                repository = get(),
                appInfo = get(),
                log = getWith<Logger>("UseCase"),
            )
        }
    }
}
