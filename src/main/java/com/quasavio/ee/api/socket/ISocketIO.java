/*
 * Defines the contract for a socket client and the event names it works with: callers check
 * isConnected, connect, emit a named event with a payload and a typed callback, and disconnect.
 * The connection events name the link's own lifecycle and are left out of allEvents, which gathers
 * every user event constant here plus thirteen SocketEventName values into one list.
 */
package com.quasavio.ee.api.socket;

import com.quasavio.ee.shared.core.data.ws.SocketEventName;

import java.util.Arrays;
import java.util.List;

/**
 * Fields declared in an interface are implicitly public static final, so every implementation and
 * caller shares these same constants.
 */
public interface ISocketIO {
    /**
     * Socket connection events
     */
    String EVENT_ERROR = "error";
    String EVENT_CONNECT_ERROR = "connect_error";
    String EVENT_CONNECT = "connect";
    String EVENT_DISCONNECT = "disconnect";

    /**
     * Socket user connection events
     */
    String SENDING_TASK = "sending_task";
    /**
     * Each value is the exact event string, and it is used as it stands; renaming a constant is
     * harmless, but editing its value changes the event name itself.
     */
    String TASK_ASSIGN_FAILED = "task_assign_failed";
    String REQUEST_REJECTED = "request_rejected";
    String REQUEST_TIMEOUT = "request_timeout";
    /**
     * The string value is spelled differently from the constant name; keep the value unchanged,
     * since it is the event name and the constant is only its label.
     */
    String CLIENT_BOARDED = "klient_boarded";
    String TASK_COMPLETED = "task_completed";
    String DRIVER_CHANGED = "driver_changed";
    String TASK_CANCELED = "task_canceled";
    String TASK_DELAYING = "task_delaying";
    String TASK_TAKEN = "task_taken";
    String REFRESH_TASKS = "refresh_tasks";
    /**
     * The original and the _v2 refresh names are separate events, and both are listed in
     * allEvents.
     */
    String REFRESH_TASKS_V2 = "refresh_tasks_v2";
    String SEARCHING = "searching";
    String IN_PLACE = "in_place";
    String TOGGLE_DRIVER = "toggle_driver";
    String MAKE_DRIVER_HIDDEN = "make_driver_hidden";
    String MAKE_DRIVER_VISIBLE = "make_driver_visible";
    /**
     * The payment events use camelCase values, unlike the snake_case values around them.
     */
    String PAYMENT_INITIALIZED = "paymentInitialized";
    String PAYMENT_FAILED = "paymentFailed";
    String PAYMENT_SUCCEED = "paymentSucceed";
    String CARS_OBSERVE = "cars_observe";
    String VISITED_POINT = "visited_point";
    /**
     * Every constant from SENDING_TASK down to this one also appears in allEvents, which
     * Arrays.asList makes fixed-size: set works, but add or remove on it throws.
     */
    String DRIVER_COMPLETED_TASK = "driver_completed_task";

    /**
     * List of all used events.
     */
    List<String> allEvents = Arrays.asList(TASK_ASSIGN_FAILED, REQUEST_REJECTED,
            REQUEST_TIMEOUT, CLIENT_BOARDED, TASK_COMPLETED,
            DRIVER_CHANGED, TASK_CANCELED, TASK_DELAYING, SENDING_TASK, TASK_TAKEN,
            REFRESH_TASKS, REFRESH_TASKS_V2, SEARCHING, IN_PLACE, TOGGLE_DRIVER, MAKE_DRIVER_HIDDEN,
            MAKE_DRIVER_VISIBLE, PAYMENT_INITIALIZED, PAYMENT_FAILED, PAYMENT_SUCCEED, CARS_OBSERVE,
            VISITED_POINT, DRIVER_COMPLETED_TASK,
            SocketEventName.DealNeedExpired.getValue(),
            SocketEventName.DealNeedVisibilityUpdate.getValue(),
            SocketEventName.DealNeedOfferCreated.getValue(),
            SocketEventName.DealNeedOfferCancelled.getValue(),
            SocketEventName.UsTokenTokensReceived.getValue(),
            SocketEventName.UsTokenMarketplaceOrderUpdated.getValue(),
            SocketEventName.TripRequestingDriver.getValue(),
            SocketEventName.TripRequestRejectedV2.getValue(),
            SocketEventName.TripRequestTimeoutV2.getValue(),
            SocketEventName.TripTaskAssigned.getValue(),
            SocketEventName.TripTaskUnassigned.getValue(),
            SocketEventName.TripRefreshScheduledTasks.getValue(),
            SocketEventName.PaymentNewClientBonus.getValue()
    );

    /**
     * @return Current connection status as boolean value [true/false].
     */
    boolean isConnected();

    /**
     * Connection method.
     *
     * @param cleanAuth Connection flag.
     */
    void connect(Boolean cleanAuth);

    /**
     * Emit socket event.
     *
     * @param event    Socket event name.
     * @param request  Socket event request.
     * @param callback Socket event callback.
     * @param <T>      Emit payload type.
     * @param <R>      Callback value type.
     */
    <T, R> void emit(String event, T request, Callback<R> callback);

    /**
     * Close connection with socket.
     */
    void disconnect();

    /**
     * Socket callback interface.
     *
     * @param <R> Value type.
     */
    interface Callback<R> {

        /**
         * Receives the value produced for an emit call, typed as the R that the caller chose.
         */
        void call(R r);
    }
}
