/*
 * Declares the suspend calls for payment settings, per-trip payment methods, saved cards and a
 * merchant card-saving flow. Being internal, it is visible only inside its module. Every member
 * suspends, so callers must run inside a coroutine. The update and delete calls return Unit and
 * report nothing beyond completion.
 */
package com.quasavio.ee.shared.payment.data.api

import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import com.quasavio.ee.shared.payment.data.api.dto.MerchantParamsDTO
import com.quasavio.ee.shared.payment.data.api.dto.MerchantPaymentStateDTO
import com.quasavio.ee.shared.payment.data.api.dto.MerchantSaveCardBodyDTO
import com.quasavio.ee.shared.payment.data.api.dto.MerchantSaveCardResponseDTO
import com.quasavio.ee.shared.payment.data.api.dto.PaymentMethodDTO
import com.quasavio.ee.shared.payment.data.api.dto.PaymentSettingsDTO
import com.quasavio.ee.shared.payment.data.api.dto.TripPaymentSettingsBodyDTO
import com.quasavio.ee.shared.payment.data.api.dto.UpdateFavoritePaymentMethodBodyDTO
import com.quasavio.ee.shared.payment.data.api.dto.UpdateTripPaymentMethodBodyDTO

internal interface PaymentApi {

    /**
     * Location-based and trip-based settings both yield the same PaymentSettingsDTO type.
     */
    suspend fun paymentSettings(location: LatLngBodyDTO): PaymentSettingsDTO

    suspend fun tripPaymentSettings(body: TripPaymentSettingsBodyDTO): PaymentSettingsDTO

    suspend fun tripPaymentMethods(tripId: Long): List<PaymentMethodDTO>

    suspend fun updateTripPaymentMethod(
        tripId: Long,
        typeId: Int,
        body: UpdateTripPaymentMethodBodyDTO?
    )

    suspend fun deleteCreditCard(cardId: Long)

    suspend fun updateFavoritePaymentMethod(userId: Long, body: UpdateFavoritePaymentMethodBodyDTO?)

    suspend fun merchantGetParams(): MerchantParamsDTO

    /**
     * The caller supplies the target url rather than it being fixed here, and the body may be
     * null.
     */
    suspend fun merchantSaveCard(
        url: String,
        body: MerchantSaveCardBodyDTO?
    ): MerchantSaveCardResponseDTO

    suspend fun merchantGetPaymentState(referenceId: String): MerchantPaymentStateDTO
}
