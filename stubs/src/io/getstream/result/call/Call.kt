// Stand-in for the Stream Chat SDK v6 (not served on Maven Central in a form that runs here; it
// needs its backend): an operation of ChatClient. The in-memory client does the work when the call
// is executed or enqueued (once); enqueue hands the result to the callback on the main looper.
// Unlike the SDK's own Result type, results are kotlin.Result.
package io.getstream.result.call

import android.os.Handler
import android.os.Looper

interface Call<T : Any> {
    fun execute(): Result<T>

    fun enqueue(callback: Callback<T> = Callback { })

    fun interface Callback<T : Any> {
        fun onResult(result: Result<T>)
    }
}

internal class LocalCall<T : Any>(private val work: () -> T) : Call<T> {
    private val result: Result<T> by lazy { runCatching(work) }

    override fun execute(): Result<T> = result

    override fun enqueue(callback: Call.Callback<T>) {
        val r = result
        Handler(Looper.getMainLooper()).post { callback.onResult(r) }
    }
}
