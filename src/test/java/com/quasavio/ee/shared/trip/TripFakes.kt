package com.quasavio.ee.shared.trip

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.LoggerConfig
import co.touchlab.kermit.Severity
import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.trip.domain.model.CancelTripParams
import com.quasavio.ee.shared.trip.domain.model.CreateTripParams
import com.quasavio.ee.shared.trip.domain.model.RideReasonData
import com.quasavio.ee.shared.trip.domain.model.TripEvent
import com.quasavio.ee.shared.trip.domain.model.UpdateTipsAmountData
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.datetime.LocalDateTime

/**
 * An empty writer list together with the highest minimum severity, so nothing is ever written.
 */
internal val quietLog = Logger(object : LoggerConfig {
    override val logWriterList = emptyList<LogWriter>()
    override val minSeverity = Severity.Assert
}, "test")

/** App settings with the built-in defaults (tips 0.5..25, defaults [1, 2], 1 decimal; 45 min schedule delay). */
internal fun defaultAppSettings() = GetAppSettings(object : CoreRepository {
    // Every stub here returns a fixed value and records nothing.
    override suspend fun sendPong(action: String, clientUsername: String?, taskId: Long?) = Result.success(Unit)
    // The flow holds null and nothing here ever sets it, so the built-in defaults stay in effect
    // for as long as the settings object is used.
    override val appSettingsFlow = MutableStateFlow<AppSettings?>(null)
    override fun updateClientLocation(latLng: LatLng) = Unit
    override fun clientLocationFlow() = emptyFlow<LatLng?>()
})

internal class FakeTripRepository : TripRepository {
    // No replay and no buffer. With no collector an emit is simply dropped, and with collectors it
    // suspends until they receive it, so the view model has to be collecting before a test emits.
    val events = MutableSharedFlow<TripEvent>()
    val sentTips = mutableListOf<UpdateTipsAmountData>()
    // Each update is appended to `sentTips` before the result is returned, failing ones included.
    var tipsResult: Result<Unit> = Result.success(Unit)

    override fun events() = events
    override suspend fun updateTipsAmount(data: UpdateTipsAmountData): Result<Unit> {
        sentTips += data
        return tipsResult
    }

    override fun onTripCompleted() = Unit
    override fun dispose() = Unit
    override fun isShareLocationOnboardingDone() = true
    override fun finishShareLocationOnboarding() = Unit
    override fun isShareLocationOnFlow() = emptyFlow<Boolean>()
    override fun setShareLocationOn(isOn: Boolean) = Unit
    override fun saveLastContractRideReason(companyId: Long, rideReason: RideReasonData) = Unit
    override fun lastContractRideReason(companyId: Long): RideReasonData? = null
    override suspend fun fetchContractRideReasons(companyId: Long) = TODO()
    override suspend fun fetchScheduled() = TODO()
    override suspend fun create(params: CreateTripParams) = TODO()
    override suspend fun cancel(tripId: Long, params: CancelTripParams) = TODO()
    override suspend fun updateScheduledTime(tripId: Long, scheduleAt: LocalDateTime) = TODO()
    override suspend fun shareLocation(latLng: LatLng) = TODO()
}
