/*
 * Routes named socket events to typed handlers, decodes their payloads and sends each event out to
 * registered listeners on the main-thread executor. processEvent moves every event onto the
 * networkIO executor first. There the handler decodes the arguments through ParserAdapters and,
 * for many task events, acknowledges receipt through AccountRepository.sendPong before notifying
 * listeners. Names with no case, plus "task_canceled", are also handed to SocketEventsManager as a
 * single string. The shared state is the listener list, written by subscribe and read on the main
 * thread, and one lazily created process-wide instance.
 */
package com.quasavio.ee.api.socket;

import com.quasavio.ee.App;
import com.quasavio.ee.AppExecutors;
import com.quasavio.ee.data.account.AccountRepository;
import com.quasavio.ee.models.CarsObserve;
import com.quasavio.ee.models.DriverChanged;
import com.quasavio.ee.models.Id;
import com.quasavio.ee.models.InFinish;
import com.quasavio.ee.models.InPlace;
import com.quasavio.ee.models.MakeDriverHidden;
import com.quasavio.ee.models.MakeDriverVisible;
import com.quasavio.ee.models.MovingCar;
import com.quasavio.ee.models.SendingTask;
import com.quasavio.ee.models.TaskCancelled;
import com.quasavio.ee.models.TaskDelay;
import com.quasavio.ee.models.TaskId;
import com.quasavio.ee.models.ToggleDriver;
import com.quasavio.ee.shared.core.data.ws.SocketEventsManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Handlers are private, so events enter only through handleEvent or processEvent, and listener
 * callbacks never run on the thread that delivered the event.
 */
public final class SocketEvents {

    /**
     * Volatile is needed by the double-checked locking in getInstance: it ensures another thread
     * never sees a partly built instance through this field.
     */
    private static volatile SocketEvents sInstance;

    /**
     * The first caller creates the instance under the class lock, pulling its dependencies from
     * App.Companion, so App's repository provider and socket events manager must be ready before
     * the first event arrives. Later callers return the cached instance without locking.
     */
    public static SocketEvents getInstance() {
        if (sInstance == null) {
            synchronized (SocketEvents.class) {
                if (sInstance == null) {
                    sInstance = new SocketEvents(
                            AppExecutors.getInstance(),
                            App.Companion.getRepositoryProvider().getAccount(),
                            App.Companion.getSocketEventsManager());
                }
            }
        }
        return sInstance;
    }

    /**
     * Static entry point for the socket layer: the event name and its raw arguments are passed on
     * unchanged to the singleton.
     */
    public static void handleEvent(String event, Object... args) {
        getInstance().processEvent(event, args);
    }

    private final AppExecutors executors;
    private final AccountRepository accountRepository;
    private final SocketEventsManager eventsManager;
    /**
     * Used only to supply the coroutine context for the continuations built in sendPong.
     */
    private CoroutineScope mainScope = CoroutineScopeKt.MainScope();

    /**
     * Written by subscribe and read by index inside main-thread tasks. Notification loops walk it
     * from the end, so the most recently subscribed listener is called first.
     */
    private final List<Listener> listeners;

    /**
     * Duplicates are not checked, so a listener added twice gets every callback twice.
     */
    public void subscribe(SocketEvents.Listener listener) {
        listeners.add(listener);
    }

    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * cares about. All callbacks are invoked through executors.mainThread().
     */
    public interface Listener {
        default void onCarsObserve(List<MovingCar> movingCars) {
        }

        default void onVisitedPoint(long pointId) {
        }

        default void onClientBoarded(Long taskId) {
        }

        default void onTaskCanceled(TaskCancelled taskCanceled) {
        }

        default void onTaskCompleted(InFinish inFinish) {
        }

        default void onRefreshTasks(Long taskId) {
        }

        default void onTaskDelaying(TaskDelay taskDelay) {
        }

        default void onRequestRejected(Long taskId) {
        }

        default void onSearching(Long taskId) {
        }

        default void onSendingTask(SendingTask sendingTask) {
        }

        default void onToggleDriver(ToggleDriver toggleDriver) {
        }

        default void onInPlace(InPlace inPlace) {
        }

        default void onMakeDriverHidden(MakeDriverHidden makeDriverHidden) {
        }

        default void onMakeDriverVisible(MakeDriverVisible makeDriverVisible) {
        }

        default void onDriverChanged(DriverChanged driverChanged) {
        }

        default void onRequestTimeout(Long taskId) {
        }

        default void onDriverCompletedTask(Long taskId) {
        }

        default void onConnectError() {
        }

        default void onTaskAssignFailed(Long taskId) {
        }

        default void onDisconnected() {
        }

        default void onConnected() {
        }
    }

    /**
     * The list starts empty per instance; the singleton from getInstance is the one handleEvent
     * feeds, while an instance built directly receives events only through its own processEvent.
     */
    public SocketEvents(AppExecutors executors, AccountRepository accountRepository, SocketEventsManager eventsManager) {
        this.listeners = new ArrayList<>();
        this.executors = executors;
        this.accountRepository = accountRepository;
        this.eventsManager = eventsManager;
    }

    /**
     * A null name is dropped at once, before any thread switch. A null args array would fail later
     * in a handler or in the default branch when its length is read.
     */
    private void processEvent(String name, Object... args) {
        if (name == null) {
            return;
        }

        // The whole switch runs as one networkIO task, so decoding and sendPong calls happen off
        // the caller's thread and listener notification is posted on from there.
        executors.networkIO().execute(() -> {
            switch (name) {
                case "klient_boarded":
                    onClientBoarded(args);
                    break;
                case "task_completed":
                    onTaskCompleted(args);
                    break;
                // The only named case that both notifies listeners and forwards to the data layer.
                // Forwarding happens even if decoding failed and listeners were skipped.
                case "task_canceled":
                    onTaskCanceled(args);
                    // Just forward to the data layer
                    eventsManager.onEvent(name, args.length > 0 && args[0] != null ? args[0].toString() : null);
                    break;
                // Sends only a pong; no listener callback fires. Listeners' onRefreshTasks is
                // driven by "refresh_tasks_v2".
                case "refresh_tasks":
                    onRefreshTasks(args);
                    break;
                case "toggle_driver":
                    onToggleDriver(args);
                    break;
                case "driver_changed":
                    onDriverChanged(args);
                    break;
                case "sending_task":
                    onSendingTask(args);
                    break;
                case "make_driver_visible":
                    onMakeDriverVisible(args);
                    break;
                case "make_driver_hidden":
                    onMakeDriverHidden(args);
                    break;
                case "cars_observe":
                    onCarsObserve(args);
                    break;
                case "task_delaying":
                    onTaskDelaying(args);
                    break;
                case "refresh_tasks_v2":
                    onRefreshTasksV2(args);
                    break;
                // Matched explicitly so a "pong" echo is not forwarded to eventsManager by the
                // default branch.
                case "pong":
                    // Ignored
                    break;
                case "driver_completed_task":
                    onDriverCompletedTask(args);
                    break;
                case "request_timeout":
                    onRequestTimeout(args);
                    break;
                case "in_place":
                    onInPlace(args);
                    break;
                case "request_rejected":
                    onRequestRejected(args);
                    break;
                case "visited_point":
                    onVisitedPoint(args);
                    break;
                case "searching":
                    onSearching(args);
                    break;
                // Like "refresh_tasks", this event produces a pong and nothing else.
                case "task_taken":
                    onTaskTaken(args);
                    break;
                // Both names lead to the same onConnectError callback, with no arguments passed
                // along.
                case "connect_error":
                case "error":
                    onConnectError();
                    break;
                case "task_assign_failed":
                    onTaskAssignFailed(args);
                    break;
                case "disconnect":
                    onDisconnected();
                    break;
                case "connect":
                    onConnected();
                    break;
                // Any unmatched name reaches the data layer with only its first argument as a
                // string. For example, args of length zero, or a null first element, forward null.
                default:
                    // Just forward to the data layer
                    eventsManager.onEvent(name, args.length > 0 && args[0] != null ? args[0].toString() : null);
                    break;
            }
        });
    }

    /**
     * Connection-state handlers take no payload and only post a reverse-order listener loop to the
     * main thread.
     */
    private void onConnectError() {
        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onConnectError();
            }
        });
    }

    private void onConnected() {
        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onConnected();
            }
        });
    }

    private void onDisconnected() {
        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onDisconnected();
            }
        });
    }

    /**
     * Handlers decoding TaskId drop the event, with no pong and no callback, when decoding returns
     * null or the inner taskId is null.
     */
    private void onTaskAssignFailed(Object[] args) {
        TaskId taskId = (TaskId) ParserAdapters.decoderForType(TaskId.class).decode(args);
        if (taskId == null || taskId.taskId == null) {
            return;
        }

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onTaskAssignFailed(taskId.taskId);
            }
        });
    }

    private void onRequestRejected(Object[] args) {
        TaskId taskId = (TaskId) ParserAdapters.decoderForType(TaskId.class).decode(args);
        if (taskId == null || taskId.taskId == null) {
            return;
        }

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onRequestRejected(taskId.taskId);
            }
        });
    }

    /**
     * The pong is sent on the network thread before the listener loop is posted, so
     * acknowledgement does not wait on main-thread work.
     */
    private void onRequestTimeout(Object[] args) {
        TaskId taskId = (TaskId) ParserAdapters.decoderForType(TaskId.class).decode(args);
        if (taskId == null || taskId.taskId == null) {
            return;
        }

        sendPong("request_timeout", taskId.taskId);

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onRequestTimeout(taskId.taskId);
            }
        });
    }

    /**
     * Pong name "klient_boarded" matches the incoming event name exactly, as with every
     * acknowledging handler here.
     */
    private void onClientBoarded(Object[] args) {
        TaskId taskId = (TaskId) ParserAdapters.decoderForType(TaskId.class).decode(args);
        if (taskId == null || taskId.taskId == null) {
            return;
        }

        sendPong("klient_boarded", taskId.taskId);

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onClientBoarded(taskId.taskId);
            }
        });
    }

    /**
     * Only the decoded object is null-checked; a null inFinish.taskId still gets a pong, which
     * sendPong turns into id -1.
     */
    private void onTaskCompleted(Object[] args) {
        InFinish inFinish = (InFinish) ParserAdapters.decoderForType(InFinish.class).decode(args);
        if (inFinish == null) {
            return;
        }

        sendPong("task_completed", inFinish.taskId);

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onTaskCompleted(inFinish);
            }
        });
    }

    /**
     * No pong is sent for driver changes; the decoded object goes to listeners as is.
     */
    private void onDriverChanged(Object[] args) {
        DriverChanged driverChanged = (DriverChanged) ParserAdapters.decoderForType(DriverChanged.class).decode(args);
        if (driverChanged == null) {
            return;
        }

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onDriverChanged(driverChanged);
            }
        });
    }

    /**
     * The same decoded TaskCancelled object is shared by every listener, so a listener that
     * mutates it affects the ones called after it.
     */
    private void onTaskCanceled(Object[] args) {
        TaskCancelled taskCanceled = (TaskCancelled) ParserAdapters.decoderForType(TaskCancelled.class).decode(args);
        if (taskCanceled == null) {
            return;
        }

        sendPong("task_canceled", taskCanceled.taskId);

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onTaskCanceled(taskCanceled);
            }
        });
    }

    /**
     * Acknowledged with taskDelaying.taskId, which may be null and then becomes -1 in sendPong.
     */
    private void onTaskDelaying(Object[] args) {
        TaskDelay taskDelaying = (TaskDelay) ParserAdapters.decoderForType(TaskDelay.class).decode(args);
        if (taskDelaying == null) {
            return;
        }

        sendPong("task_delaying", taskDelaying.taskId);

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onTaskDelaying(taskDelaying);
            }
        });
    }

    /**
     * Pong first, then listeners get the full SendingTask.
     */
    private void onSendingTask(Object[] args) {
        SendingTask sendingTask = (SendingTask) ParserAdapters.decoderForType(SendingTask.class).decode(args);
        if (sendingTask == null) {
            return;
        }

        sendPong("sending_task", sendingTask.taskId);

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onSendingTask(sendingTask);
            }
        });
    }

    /**
     * A failed decode still acknowledges. For example, decode returns null, so
     * sendPong("task_taken", null) reaches the repository as id -1L.
     */
    private void onTaskTaken(Object[] args) {
        TaskId taskId = (TaskId) ParserAdapters.decoderForType(TaskId.class).decode(args);

        sendPong("task_taken", taskId != null ? taskId.taskId : null);
    }

    /**
     * Acknowledges with the decoded id or null, and notifies no listener.
     */
    private void onRefreshTasks(Object[] args) {
        TaskId taskId = (TaskId) ParserAdapters.decoderForType(TaskId.class).decode(args);

        sendPong("refresh_tasks", taskId != null ? taskId.taskId : null);
    }

    /**
     * Unlike "refresh_tasks", this requires a non-null inner taskId, then both acknowledges and
     * calls listeners' onRefreshTasks.
     */
    private void onRefreshTasksV2(Object[] args) {
        TaskId taskId = (TaskId) ParserAdapters.decoderForType(TaskId.class).decode(args);
        if (taskId == null || taskId.taskId == null) {
            return;
        }

        sendPong("refresh_tasks_v2", taskId.taskId);

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onRefreshTasks(taskId.taskId);
            }
        });
    }

    /**
     * Checks only the wrapper for null, so a decoded TaskId with null taskId still sends a pong
     * with id -1 and passes null to onSearching.
     */
    private void onSearching(Object[] args) {
        TaskId taskId = (TaskId) ParserAdapters.decoderForType(TaskId.class).decode(args);
        if (taskId == null) {
            return;
        }

        sendPong("searching", taskId.taskId);

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onSearching(taskId.taskId);
            }
        });
    }

    /**
     * Null InPlace is dropped; otherwise its taskId is acknowledged before listeners run.
     */
    private void onInPlace(Object[] args) {
        InPlace inPlace = (InPlace) ParserAdapters.decoderForType(InPlace.class).decode(args);
        if (inPlace == null) {
            return;
        }

        sendPong("in_place", inPlace.taskId);

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onInPlace(inPlace);
            }
        });
    }

    /**
     * Toggle, hide and show events carry no acknowledgement; they only reach listeners once
     * decoded.
     */
    private void onToggleDriver(Object[] args) {
        ToggleDriver toggleDriver = (ToggleDriver) ParserAdapters.decoderForType(ToggleDriver.class).decode(args);
        if (toggleDriver == null) {
            return;
        }

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onToggleDriver(toggleDriver);
            }
        });
    }

    private void onMakeDriverHidden(Object[] args) {
        MakeDriverHidden makeDriverHidden = (MakeDriverHidden) ParserAdapters.decoderForType(MakeDriverHidden.class).decode(args);
        if (makeDriverHidden == null) {
            return;
        }

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onMakeDriverHidden(makeDriverHidden);
            }
        });
    }

    private void onMakeDriverVisible(Object[] args) {
        MakeDriverVisible makeDriverVisible = (MakeDriverVisible) ParserAdapters.decoderForType(MakeDriverVisible.class).decode(args);
        if (makeDriverVisible == null) {
            return;
        }

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onMakeDriverVisible(makeDriverVisible);
            }
        });
    }

    /**
     * Requires both the wrapper and its movingCars list to be non-null; listeners receive the
     * inner list, not the CarsObserve object.
     */
    private void onCarsObserve(Object[] args) {
        CarsObserve movingCars = (CarsObserve) ParserAdapters.decoderForType(CarsObserve.class).decode(args);
        if (movingCars == null || movingCars.movingCars == null) {
            return;
        }

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onCarsObserve(movingCars.movingCars);
            }
        });
    }

    /**
     * Decoded as Id rather than TaskId, and listeners get the bare id value; there is no pong.
     */
    private void onVisitedPoint(Object[] args) {
        Id pointId = (Id) ParserAdapters.decoderForType(Id.class).decode(args);
        if (pointId == null) {
            return;
        }

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onVisitedPoint(pointId.id);
            }
        });
    }

    /**
     * Same checks as the other TaskId handlers: null wrapper or null taskId means no pong and no
     * callback.
     */
    private void onDriverCompletedTask(Object[] args) {
        TaskId driverCompletedTask = (TaskId) ParserAdapters.decoderForType(TaskId.class).decode(args);
        if (driverCompletedTask == null || driverCompletedTask.taskId == null) {
            return;
        }

        sendPong("driver_completed_task", driverCompletedTask.taskId);

        executors.mainThread().execute(() -> {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Listener listener = listeners.get(i);
                listener.onDriverCompletedTask(driverCompletedTask.taskId);
            }
        });
    }

    /**
     * Builds a continuation by hand so the repository's suspend call can be started from plain
     * Java on the network thread.
     */
    private void sendPong(String eventName, Long taskId) {
        // The context comes from mainScope, so the suspend call resumes in the main scope's
        // context. resumeWith has an empty body, so the returned Boolean and any failure are not
        // acted on.
        Continuation<Boolean> continuation = new Continuation<Boolean>() {
            @Override
            public CoroutineContext getContext() {
                return mainScope.getCoroutineContext();
            }

            @Override
            public void resumeWith(Object o) {
            }
        };

        // A null task id is sent as -1L, giving the repository a primitive long in every case.
        accountRepository.sendPong(taskId == null ? -1L : taskId.longValue(),
                eventName,
                continuation);
    }
}
