/*
 * Plain JUnit tests of the socket argument codecs that ParserAdapters looks up by class. Decoders
 * read the first socket argument as a JSONObject, or a JSONArray for the car list, with key
 * fallbacks and defaults. The last test checks that Reflect finds a callback's type argument, and
 * that only Any has an encoder.
 */
package com.quasavio.ee.api.socket

import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.models.CarsObserve
import com.quasavio.ee.models.Id
import com.quasavio.ee.models.SendingTask
import com.quasavio.ee.models.SocketResponse
import com.quasavio.ee.util.Reflect
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class ParserAdaptersTest {

    /**
     * Looks the decoder up by the reified class; the !! fails the test at once when no decoder is
     * registered for that class.
     */
    private inline fun <reified T> decode(vararg args: Any?): T? =
        ParserAdapters.decoderForType<T>(T::class.java)!!.decode(*args)

    @Test
    fun decodersReadTheFirstArgumentWithTheirFallbacks() {
        // Coordinates: lng, else "long".
        assertEquals(LatLng(1.0, 2.0), decode<LatLng>(JSONObject("""{"lat":1,"long":2}""")))
        // An id that is absent or null gives no Id; a non-object argument or none gives null.
        assertNull(decode<Id>(JSONObject("""{"id":null}""")))
        assertEquals(7L, decode<Id>(JSONObject("""{"id":7}"""))!!.id)
        // A JSONArray where an object is expected decodes to null, not to an exception.
        assertNull(decode<Id>(JSONArray()))
        assertNull(decode<Id>())
        // The car image falls back to veh_img.
        val task = decode<SendingTask>(JSONObject("""{"task_id":3,"driver":4,"dist":50,"veh_img":"v.png"}"""))!!
        assertEquals("v.png", task.vehicleImage)
        // Missing success reads as false.
        assertFalse(decode<SocketResponse>(JSONObject("""{"message":"m"}"""))!!.success)
    }

    @Test
    fun carsWithoutCoordinatesAreDropped() {
        val cars = decode<CarsObserve>(JSONArray("""[{"id":1,"coords":{"lat":1,"lng":2}},{"id":2}]"""))!!
        // The second car has no "coords", so only id 1 stays in movingCars.
        assertEquals(listOf(1), cars.movingCars.map { it.id })
    }

    @Test
    fun callbackTypeArgumentSelectsTheDecoderAndOnlyObjectHasAnEncoder() {
        val callback = object : ISocketIO.Callback<Id> {
            override fun call(r: Id?) {}
        }
        // Reads the type argument that the anonymous class gives ISocketIO.Callback, here Id.
        val type = Reflect.getParameterUpperBoundForGenericSupertype(callback::class.java, ISocketIO.Callback::class.java)
        assertEquals(Id::class.java, type)
        assertEquals(JSONObject::class.java, ParserAdapters.encoderForType<Any>(Any::class.java)!!.encode(Any())::class.java)
        // No encoder exists for String, so the lookup gives null instead of a fallback.
        assertNull(ParserAdapters.encoderForType<Any>(String::class.java))
    }
}
