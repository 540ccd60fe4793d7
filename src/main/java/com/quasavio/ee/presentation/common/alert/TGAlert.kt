/*
 * Defines the kinds of in-app alert banners. Each subclass fixes an id, sets its message text when
 * the object is constructed (from app resources or a passed string), and may turn on
 * sound-and-vibration or auto-dismiss. TGAlertManager uses the id to skip duplicates and to hide
 * alerts by id. TGAlertView shows the message and acts on the two flags when the alert is
 * displayed.
 */
package com.quasavio.ee.presentation.common.alert

import androidx.annotation.StringRes
import com.quasavio.ee.App
import com.quasavio.ee.core_ui.R

sealed class TGAlert {

    /**
     * The manager treats alerts with equal ids as the same banner: showing one while another with
     * that id is on screen does nothing, and hide removes every match.
     */
    abstract val id: TGAlertId
    abstract val message: String

    /**
     * Both flags default to off. In TGAlertView.show, the first plays a sound and vibrates, and
     * the second schedules a hide after five seconds.
     */
    open val soundAndVibrate: Boolean = false
    open val autoDismiss: Boolean = false

    class NoConnection(@StringRes messageId: Int = R.string.no_internet_connection) : TGAlert() {
        override val id: TGAlertId = TGAlertId.NO_CONNECTION
        override val message = App.instance.getString(messageId)
    }

    class ErrorSavingCard(message: String? = null) : TGAlert() {
        override val id: TGAlertId = TGAlertId.NO_CONNECTION
        /**
         * A null or omitted message falls back to the resource text.
         */
        override val message = message ?: App.instance.getString(R.string.error_saving_card)
    }

    class SomethingWentWrong(@StringRes messageId: Int = 2131886486) : TGAlert() {
        override val id: TGAlertId = TGAlertId.NO_CONNECTION
        override val message = App.instance.getString(messageId)
        override val autoDismiss: Boolean = true
    }

    class NoAvailableCars : TGAlert() {
        override val id: TGAlertId = TGAlertId.NO_AVAILABLE_CARS
        override val message = App.instance.getString(R.string.alert_auto_search_no_available_cars)
        override val soundAndVibrate: Boolean = true
    }

    class TaxiDidNotRespond: TGAlert() {
        override val id: TGAlertId = TGAlertId.REQUESTED_CAR_NOT_AVAILABLE
        override val message = App.instance.getString(R.string.alert_taxi_did_not_respond_title)
        override val soundAndVibrate: Boolean = true
    }

    class DriverCancelled(message: String?): TGAlert() {
        override val id: TGAlertId = TGAlertId.DRIVER_CANCELLED_TASK
        override val message = message ?: App.instance.getString(R.string.alert_taxi_driver_cancelled_title)
        override val soundAndVibrate: Boolean = true
    }

    class Message(@StringRes messageId: Int): TGAlert() {
        override val id: TGAlertId = TGAlertId.MESSAGE
        override val message = App.instance.getString(messageId)
        override val autoDismiss: Boolean = true
    }

    /**
     * This is the only subclass whose text is used as passed and whose flags are chosen per call.
     * Auto-dismiss defaults to on here.
     */
    class StringMessage(
        override val message: String, override val soundAndVibrate: Boolean = false,
        override val autoDismiss: Boolean = true): TGAlert() {
        override val id: TGAlertId = TGAlertId.MESSAGE
    }

    class FavoritePaymentMethodChanged(method: String): TGAlert() {
        override val id: TGAlertId = TGAlertId.MESSAGE
        /**
         * The method name fills the placeholder in the format string.
         */
        override val message = App.instance.getString(R.string.format_default_payment_method_alert, method)
        override val autoDismiss: Boolean = true
    }
}
