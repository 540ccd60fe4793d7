/*
 * Maps model classes to functions that turn raw socket payloads into those models, and request
 * types to functions that turn requests into JSON. Each decoder reads only the first argument,
 * expects a JSONObject (a JSONArray for car positions) and returns null when it gets anything
 * else; absent fields mostly fall back to org.json defaults such as 0, false, an empty string or
 * NaN. A lazily built singleton holds both tables as read-only maps, and encoderForType and
 * decoderForType look an entry up by exact class.
 */
package com.quasavio.ee.api.socket;

import com.google.android.gms.maps.model.LatLng;
import com.quasavio.ee.models.CarsObserve;
import com.quasavio.ee.models.DriverChanged;
import com.quasavio.ee.models.Id;
import com.quasavio.ee.models.InFinish;
import com.quasavio.ee.models.InPlace;
import com.quasavio.ee.models.MakeDriverHidden;
import com.quasavio.ee.models.MakeDriverVisible;
import com.quasavio.ee.models.MovingCar;
import com.quasavio.ee.models.SendingTask;
import com.quasavio.ee.models.SocketResponse;
import com.quasavio.ee.models.TaskCancelled;
import com.quasavio.ee.models.TaskDelay;
import com.quasavio.ee.models.TaskId;
import com.quasavio.ee.models.ToggleDriver;
import com.quasavio.ee.util.log.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserAdapters {
    private static final String LOG_TAG = "ParserAdapters";

    /**
     * Read once into a local in get(); volatile makes the fully built instance visible to other
     * threads after the double-checked creation.
     */
    private static volatile ParserAdapters sInstance;

    /**
     * Keyed by exact Class objects, so a lookup with any other Type, such as a subclass or a
     * parameterized type, finds nothing.
     */
    private final Map<Class<?>, Parser.Encoder<?>> encoders;
    private final Map<Class<?>, Parser.Decoder<?>> decoders;

    /**
     * Encodes any request as an empty JSON object. Mapped to Object.class.
     */
    private static final Parser.Encoder OBJECT = o -> new JSONObject();

    /**
     * Add SocketResponse model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder SOCKET_RESPONSE = args -> {
        // Only args[0] is read, and any further arguments are ignored.
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;

                // optBoolean gives false and optString gives an empty string for missing keys, so
                // {"success":true} yields SocketResponse(true, "").
                boolean success = jsonObject.optBoolean("success");
                String message = jsonObject.optString("message");

                return new SocketResponse(success, message);
            }
        }
        return null;
    };

    /**
     * Add Id model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder ID = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                // A missing, JSON-null or non-numeric id becomes -1, for example {"id":"abc"}
                // reads as -1.
                long id = jsonObject.has("id") && !jsonObject.isNull("id") ?
                        jsonObject.optLong("id", -1L) :
                        -1L;
                // The -1 marker becomes null, so {"id":42} gives Id(42), while a real id of -1 is
                // also reported as null.
                return id != -1 ? new Id(id) : null;
            }
        }
        return null;
    };

    /**
     * Add TaskId model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder TASK_ID = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                // Unlike ID, a missing task_id still yields an object here, TaskId(-1), never
                // null.
                long taskId = jsonObject.optLong("task_id", -1);
                return new TaskId(taskId);
            }
        }
        return null;
    };

    /**
     * Add LatLng model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder LAT_LNG = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                // optDouble returns NaN when lat is missing, and that NaN is still passed on to
                // the LatLng.
                Double lat = jsonObject.optDouble("lat");
                // Falls back to the "long" key when "lng" is absent or JSON null:
                // {"lat":1.5,"long":2.5} gives LatLng(1.5, 2.5).
                Double lng = jsonObject.has("lng") && !jsonObject.isNull("lng") ?
                        jsonObject.optDouble("lng") :
                        jsonObject.optDouble("long");
                return new LatLng(lat, lng);
            }
        }
        return null;
    };

    /**
     * Add InFinish model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder IN_FINISH = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                // A missing task_id reads as 0 here, not as -1 the way TASK_ID reads it.
                Long taskId = jsonObject.optLong("task_id");
                return new InFinish(taskId);
            }
        }
        return null;
    };

    /**
     * Add DriverChanged model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder DRIVER_CHANGED = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                // driver_id is stored as the old driver and taken_task as the new one, and both
                // default to 0 when absent.
                Long oldDriver = jsonObject.optLong("driver_id");
                Long newDriver = jsonObject.optLong("taken_task");
                // optJSONObject yields null when coords is absent or not an object; passed as a
                // single varargs element, LAT_LNG then sees a null args[0] and returns null, so
                // the event is still decoded with null coords.
                LatLng coords = (LatLng) LAT_LNG.decode(jsonObject.optJSONObject("coords"));
                return new DriverChanged(oldDriver, newDriver, coords);
            }
        }
        return null;
    };

    /**
     * Add TaskCancelled model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder TASK_CANCELLED = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                // A missing task_id reads as 0.
                Long taskId = jsonObject.optLong("task_id");
                return new TaskCancelled(taskId);
            }
        }
        return null;
    };

    /**
     * Add TaskDelay model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder TASK_DELAY = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                Long taskId = jsonObject.optLong("task_id");
                // delay_min defaults to 0 when it is absent or cannot be read as a number.
                int delayMin = jsonObject.optInt("delay_min");
                return new TaskDelay(taskId, delayMin);
            }
        }
        return null;
    };

    /**
     * Add SendingTask model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder SENDING_TASK = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                Long taskId = jsonObject.optLong("task_id");
                Long driver = jsonObject.optLong("driver");
                // The payload key is "dist", and an absent value means 0.
                int distance = jsonObject.optInt("dist");
                // carPhotoSmallUrl is preferred; when that key is absent veh_img is used, and when
                // both are absent the URL is null.
                String imageUrl = jsonObject.optString("carPhotoSmallUrl",
                        jsonObject.optString("veh_img", null));
                return new SendingTask(taskId, driver, distance, imageUrl);
            }
        }
        return null;
    };

    /**
     * Add InPlace model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder IN_PLACE = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                // A missing task_id reads as 0.
                Long taskId = jsonObject.optLong("task_id");
                return new InPlace(taskId);
            }
        }
        return null;
    };

    /**
     * Add CarsObserve model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder CARS_OBSERVE = args -> {
        if (args.length > 0) {
            Object data = args[0];
            // Car positions arrive as a JSONArray rather than an object, and any other first
            // argument returns null.
            if (data != null && data instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) data;
                List<MovingCar> movingCars = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    try {
                        // getJSONObject throws for an element that is not an object; the catch
                        // logs it and continues, so one bad entry does not drop the rest.
                        JSONObject carObject = jsonArray.getJSONObject(i);
                        int carId = carObject.optInt("id");
                        LatLng coords = (LatLng) LAT_LNG.decode(carObject.optJSONObject("coords"));
                        // Cars whose coords are missing or not an object decode to null and are
                        // skipped, and a missing id reads as 0; for
                        // [{"id":7,"coords":{"lat":1,"lng":2}}, 5] the result holds one car and
                        // logs one error.
                        if (coords != null) {
                            movingCars.add(new MovingCar(carId, coords));
                        }
                    } catch (JSONException e) {
                        L.printStackTrace(LOG_TAG, e);
                    }
                }
                // An empty or wholly invalid array still yields a CarsObserve, holding an empty
                // list.
                return new CarsObserve(movingCars);
            }
        }
        return null;
    };

    /**
     * Add ToggleDriver model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder TOGGLE_DRIVER = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                // This event names the driver by the "login" key, whereas the hidden and visible
                // events use "username"; show defaults to false.
                String username = jsonObject.optString("login");
                boolean show = jsonObject.optBoolean("show");
                return new ToggleDriver(username, show);
            }
        }
        return null;
    };

    /**
     * Add MakeDriverHidden model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder MAKE_DRIVER_HIDDEN = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                // A missing username yields an empty string, not null.
                String username = jsonObject.optString("username");
                return new MakeDriverHidden(username);
            }
        }
        return null;
    };

    /**
     * Add MakeDriverVisible model unpacker to socket IO decoders schema.
     */
    private static final Parser.Decoder MAKE_DRIVER_VISIBLE = args -> {
        if (args.length > 0) {
            Object data = args[0];
            if (data != null && data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                String username = jsonObject.optString("username");
                return new MakeDriverVisible(username);
            }
        }
        return null;
    };


    private ParserAdapters() {
        Map<Class<?>, Parser.Encoder<?>> encoderMap = new HashMap<>();
        // Object.class is the only encoder key, so encoderForType returns null for every other
        // type, including subclasses of Object.
        encoderMap.put(Object.class, OBJECT);

        // Wrapped read-only so that the tables of the shared singleton cannot be changed after
        // construction.
        this.encoders = Collections.unmodifiableMap(encoderMap);

        Map<Class<?>, Parser.Decoder<?>> decoderMap = new HashMap<>();
        // Each key must be the class its decoder returns, because decoderForType casts the decoder
        // to that type for the caller.
        decoderMap.put(SocketResponse.class, SOCKET_RESPONSE);
        decoderMap.put(Id.class, ID);
        decoderMap.put(TaskId.class, TASK_ID);
        decoderMap.put(LatLng.class, LAT_LNG);
        decoderMap.put(InFinish.class, IN_FINISH);
        decoderMap.put(DriverChanged.class, DRIVER_CHANGED);
        decoderMap.put(TaskCancelled.class, TASK_CANCELLED);
        decoderMap.put(TaskDelay.class, TASK_DELAY);
        decoderMap.put(SendingTask.class, SENDING_TASK);
        decoderMap.put(InPlace.class, IN_PLACE);
        decoderMap.put(CarsObserve.class, CARS_OBSERVE);
        decoderMap.put(ToggleDriver.class, TOGGLE_DRIVER);
        decoderMap.put(MakeDriverHidden.class, MAKE_DRIVER_HIDDEN);
        decoderMap.put(MakeDriverVisible.class, MAKE_DRIVER_VISIBLE);

        this.decoders = Collections.unmodifiableMap(decoderMap);
    }

    /**
     * Double-checked locking: the unlocked read serves every call after the first, and the second
     * read inside the lock stops two threads that both saw null from building two instances.
     */
    public static ParserAdapters get() {
        ParserAdapters instance = sInstance;
        if (instance == null) {
            synchronized (ParserAdapters.class) {
                instance = sInstance;
                if (instance == null) {
                    instance = new ParserAdapters();
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    /**
     * The cast is unchecked, so the caller must ask with a type whose encoder really handles T, or
     * a ClassCastException appears later where the result is used.
     */
    static <T> Parser.Encoder<T> encoderForType(Type type) {
        // A null type returns null before get() is called, so it does not create the singleton.
        if (type == null) return null;
        return (Parser.Encoder<T>) get().encoders.get(type);
    }

    static <T> Parser.Decoder<T> decoderForType(Type type) {
        if (type == null) return null;
        // Returns null for any type without a registered decoder, as well as for null.
        return (Parser.Decoder<T>) get().decoders.get(type);
    }
}
