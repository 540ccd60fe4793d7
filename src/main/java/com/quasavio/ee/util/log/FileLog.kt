package com.quasavio.ee.util.log

import android.content.Context
import org.koin.core.context.GlobalContext
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Session log file in the app's files dir (files/logs/log_<start time>.txt), one per process.
 * All file work runs on one background thread, in the order lines were logged. Lines logged
 * before the app context is known (Koin not started yet) are held in memory, up to
 * MAX_PENDING, and written once it is.
 */
object FileLog {
    private const val DIR_NAME = "logs"
    private const val FILE_PREFIX = "log_"
    private const val COPY_PREFIX = "copy_"
    private const val MAX_PENDING = 1000
    private const val COPY_TIMEOUT_SEC = 10L

    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "FileLog").apply { isDaemon = true }
    }
    private val fileName = FILE_PREFIX + SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date()) + ".txt"
    private val lineTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private val pending = ArrayList<String>()
    private var writer: Writer? = null

    /**
     * Where the log files go; read from Koin's Context on first need unless set before.
     */
    @Volatile
    internal var logsDir: File? = null

    fun write(level: Char, tag: String, message: String, throwable: Throwable?) {
        val line = buildString {
            append(synchronized(lineTime) { lineTime.format(Date()) }).append(' ').append(level).append('/').append(tag).append(": ").append(message)
            if (throwable != null) {
                val sw = StringWriter()
                throwable.printStackTrace(PrintWriter(sw))
                append('\n').append(sw.toString().trimEnd())
            }
        }
        executor.execute { append(line) }
    }

    /**
     * A copy of the current session's log, taken after every line logged so far is written, or
     * null when there is none. The caller deletes the copy.
     */
    fun getCurrentLogFileCopy(): File? = try {
        executor.submit<File?> {
            val dir = dir() ?: return@submit null
            flushPending(dir)
            writer?.flush()
            val current = File(dir, fileName)
            if (!current.exists()) return@submit null
            current.copyTo(File(dir, COPY_PREFIX + fileName), overwrite = true)
        }.get(COPY_TIMEOUT_SEC, TimeUnit.SECONDS)
    } catch (e: Exception) {
        null
    }

    /**
     * Deletes the logs of earlier sessions and any leftover copies; the current file stays.
     */
    fun cleanupLogs() {
        executor.execute {
            val dir = dir() ?: return@execute
            dir.listFiles()?.filter { it.name != fileName }?.forEach { it.delete() }
        }
    }

    private fun append(line: String) {
        val dir = dir()
        if (dir == null) {
            if (pending.size >= MAX_PENDING) pending.removeAt(0)
            pending.add(line)
            return
        }
        flushPending(dir)
        writeLine(dir, line)
        try {
            writer?.flush()
        } catch (e: Exception) {
            // Logging must never break the app; a failed flush is ignored.
        }
    }

    private fun flushPending(dir: File) {
        if (pending.isEmpty()) return
        pending.forEach { writeLine(dir, it) }
        pending.clear()
    }

    private fun writeLine(dir: File, line: String) {
        try {
            val w = writer ?: FileWriter(File(dir.apply { mkdirs() }, fileName), true).also { writer = it }
            w.write(line)
            w.write("\n")
        } catch (e: Exception) {
            // Logging must never break the app; a failed write drops the line.
            runCatching { writer?.close() }
            writer = null
        }
    }

    private fun dir(): File? {
        logsDir?.let { return it }
        val context = try {
            GlobalContext.getOrNull()?.getOrNull<Context>()
        } catch (e: Exception) {
            null
        } ?: return null
        return File(context.filesDir, DIR_NAME).also { logsDir = it }
    }
}
