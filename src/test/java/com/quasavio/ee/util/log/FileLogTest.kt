/*
 * Checks that FileLog keeps every logged line in the current session file, including lines written
 * through TgFileLogWriter, and that cleanupLogs deletes other sessions' files.
 */
package com.quasavio.ee.util.log

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileLogTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun copyHoldsEveryLineLoggedSoFarAndCleanupKeepsOnlyTheCurrentSession() {
        val dir = tmp.newFolder("logs")
        // A file from an earlier session, which cleanup is expected to delete.
        val old = dir.resolve("log_old.txt").apply { writeText("old session\n") }
        // Points FileLog at the temporary folder, so the test never touches the app's real logs.
        FileLog.logsDir = dir

        FileLog.write('D', "Tag", "first", null)
        // Kermit's Warn becomes "W", and the throwable is written on the lines after the message.
        TgFileLogWriter.log(co.touchlab.kermit.Severity.Warn, "second", "Shared", IllegalStateException("boom"))
        val copy = FileLog.getCurrentLogFileCopy()!!
        val lines = copy.readLines()
        assertTrue(lines[0].endsWith(" D/Tag: first"))
        assertTrue(lines[1].endsWith(" W/Shared: second"))
        assertTrue(lines[2].startsWith("java.lang.IllegalStateException: boom"))

        FileLog.cleanupLogs()
        // The copy lives in the same folder, so deleting it leaves only the current session file
        // to count.
        FileLog.getCurrentLogFileCopy()!!.delete()
        val left = dir.listFiles()!!.map { it.name }
        assertFalse(old.exists())
        assertEquals(1, left.size)
        assertTrue(left[0].startsWith("log_"))
    }
}
