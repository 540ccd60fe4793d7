package com.quasavio.ee.core_ui.log

import co.touchlab.kermit.Logger
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent

/**
 * Central logging facade backed by Kermit, resolved from Koin DI.
 *
 * The Kermit [Logger] is retrieved lazily from Koin.
 */
object CoreLog {
    /**
     * Lazy reference to the Kermit [Logger] instance provided by Koin.
     */
    private val log: Logger by lazy {
        // Resolved on the first log call, not when the object loads, so Koin must be started
        // before any method here runs. Each call then retags this one logger.
        KoinJavaComponent.getKoin().get<Logger>(parameters = { parametersOf("CoreLog") })
    }

    fun v(tag: String, msg: String) {
        log.withTag(tag).v { msg }
    }

    fun d(tag: String, msg: String) {
        log.withTag(tag).d { msg }
    }

    fun i(tag: String, msg: String) {
        log.withTag(tag).i { msg }
    }

    fun w(tag: String, msg: String) {
        log.withTag(tag).w { msg }
    }

    fun e(tag: String, msg: String) {
        log.withTag(tag).e { msg }
    }

    fun e(tag: String, msg: String, t: Throwable) {
        log.withTag(tag).e(t) { msg }
    }
}
