/*
 * Wraps PromoApi calls in Result values and logs the start, success and failure of each call. Both
 * methods catch anything the API throws, rethrow CancellationException so coroutine cancellation
 * still propagates, and turn other errors into failures through ManagedException.transform.
 * getCampaigns then maps the campaign DTOs to PromoCampaign domain objects. applyCode sends the
 * code's value and yields Unit on success.
 */
package com.quasavio.ee.shared.promo.data.repository

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.promo.data.api.PromoApi
import com.quasavio.ee.shared.promo.data.api.PromoCodeBodyDTO
import com.quasavio.ee.shared.promo.domain.entity.PromoCampaign
import com.quasavio.ee.shared.promo.domain.entity.PromoCode
import com.quasavio.ee.shared.promo.domain.repository.PromoRepository
import java.util.concurrent.CancellationException
import kotlinx.datetime.LocalDate

class PromoRepositoryImpl(
    private val api: PromoApi,
    private val log: Logger
) : PromoRepository {

    override suspend fun getCampaigns(): Result<List<PromoCampaign>> =
        log.i { "fetching promo campaigns" }
            .let {
                // Cancellation is rethrown; other API failures are wrapped by ManagedException
                val response = try {
                    Result.success(api.getCampaigns())
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Result.failure(ManagedException.transform(e))
                }
                // mapCatching turns a mapping error into a failed Result without going through
                // ManagedException.transform, for example an expireAt string that LocalDate.parse
                // rejects. A null title becomes "", a null isActive becomes false, and the last
                // constructor argument is always false.
                response.mapCatching { campaigns ->
                    campaigns.map { dto ->
                        PromoCampaign(
                            dto.id,
                            dto.title ?: "",
                            dto.description,
                            dto.logo,
                            dto.expireAt?.let { date -> LocalDate.parse(date) },
                            dto.isActive ?: false,
                            false
                        )
                    }
                }.map {
                    // Logs the count, such as "3 promo campaigns", and returns the list unchanged.
                    log.i { "successfully fetched ${it.size} promo campaigns" }
                    it
                }.onFailure {
                    // onFailure only logs; the failed Result still reaches the caller.
                    log.e { "failed to fetch promo campaigns: ${getApiResLog(it)}" }
                }
            }

    override suspend fun applyCode(code: PromoCode): Result<Unit> =
        log.i { "applying promo code" }
            .let {
                // Cancellation is rethrown; other API failures are wrapped by ManagedException
                val response = try {
                    // Success depends only on this call not throwing; its return value is not
                    // read.
                    api.applyCode(PromoCodeBodyDTO(code = code.value))
                    Result.success(Unit)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Result.failure(ManagedException.transform(e))
                }
                response.map {
                    // log.i returns Unit, so the mapped value stays Result<Unit>.
                    log.i { "successfully applied promo code" }
                }.onFailure {
                    log.e { "failed to apply promo code: ${getApiResLog(it)}" }
                }
            }
}
