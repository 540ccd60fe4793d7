package com.quasavio.ee.host

import java.io.File
import java.net.Socket
import java.net.URI

/**
 * Starts the backend stand-in (stubs/server, built by the pom) on the ports the build points the
 * app at, unless something already answers there; its output, with the PINs it "sends", goes to
 * target/backend.log.
 */
object Backend {
    private val rest = URI(System.getProperty("REST_API_URL", "http://127.0.0.1:8080"))
    private val log = File("target/backend.log")

    @Synchronized
    fun start() {
        if (answers()) return
        val port = { name: String, default: String -> URI(System.getProperty(name, default)).port }
        val process = ProcessBuilder(
            "java",
            "-DBIND_HOST=${rest.host}",
            "-DREST_PORT=${rest.port}",
            "-DSOCKET_PORT=${port("SOCKET_API_URL", "http://127.0.0.1:8081")}",
            "-DCAR_SHARING_PORT=${port("CAR_SHARING_API_URL", "http://127.0.0.1:8082")}",
            "-DSTEP_SECONDS=${System.getProperty("backend.stepSeconds", "5")}",
            "-jar", "stubs/server/target/backend-stand-in.jar",
        ).redirectErrorStream(true).redirectOutput(log).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy(); process.waitFor() }) // its ports free for the next fork
        val end = System.currentTimeMillis() + 60_000
        while (!answers()) {
            check(process.isAlive && System.currentTimeMillis() < end) { "backend stand-in did not start: ${log.readText()}" }
            Thread.sleep(200)
        }
    }

    /** Every "PIN for <phone>: <pin>" line the stand-in logged, oldest first. */
    fun pins(): List<String> = Regex("PIN for \\S+: \\d+").findAll(logText()).map { it.value }.toList()

    /** The last PIN the stand-in logged for this phone number. */
    fun pinFor(phone: String): String? =
        Regex("PIN for ${Regex.escape(phone)}: (\\d+)").findAll(logText()).lastOrNull()?.groupValues?.get(1)

    /** What the stand-in logged so far ("" before it started). */
    fun logText() = if (log.exists()) log.readText() else ""

    private fun answers() = runCatching { Socket(rest.host, rest.port).close() }.isSuccess
}
