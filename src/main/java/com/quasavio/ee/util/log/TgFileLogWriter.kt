package com.quasavio.ee.util.log

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity

/**
 * Kermit writer for the shared layer's loggers: every line goes to the same session log file as
 * L's, so support feedback carries both.
 */
object TgFileLogWriter : LogWriter() {

    override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
        FileLog.write(severity.name.first(), tag, message, throwable)
    }
}
