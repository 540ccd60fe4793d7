/*
 * Stand-in for the backend's Socket.IO v4 server, which can't be had here: namespace /klient, the
 * access JWT in the handshake auth {token}, "Invalid token" as the connect error. Events go to every
 * socket of a user; events the app acknowledges over HTTP (POST /api/socket/client/pong_fn) stay
 * pending until ponged and are sent again when the user's socket (re)connects.
 */
package stubs.server

import com.corundumstudio.socketio.AuthTokenListener
import com.corundumstudio.socketio.AuthTokenResult
import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIONamespace
import com.corundumstudio.socketio.SocketIOServer

object Hub {
    /** Events the app answers with an HTTP pong (action = event name). */
    private val ponged = setOf("sending_task", "searching", "task_taken", "refresh_tasks", "refresh_tasks_v2",
        "request_timeout", "task_delaying", "in_place", "klient_boarded", "driver_completed_task", "task_completed",
        "task_canceled", "request_timeout_v2", "tokens_received")

    /** How long an un-ponged event is kept for re-sending on reconnect. */
    private const val KEEP_MS = 300_000L

    private class Pending(val event: String, val taskId: Long, val payload: Any?, val at: Long)
    private val pending = mutableMapOf<Long, MutableList<Pending>>()
    private lateinit var ns: SocketIONamespace

    fun start() {
        val config = Configuration().apply {
            hostname = Settings.BIND_HOST
            port = Settings.socketPort
            // a copy started right after the previous one binds while its connections sit in TIME_WAIT
            socketConfig.isReuseAddress = true
        }
        val server = SocketIOServer(config)
        ns = server.addNamespace("/klient")
        ns.addAuthTokenListener(AuthTokenListener { auth, client ->
            val token = (auth as? Map<*, *>)?.get("token") as? String
            val claims = Jwt.verify(token)?.takeIf { it["typ"].str() == "access" }
            val user = claims?.get("id").lng()?.let { id -> synchronized(S) { S.users[id] } }
            if (user == null) {
                println("socket: rejected handshake (Invalid token)")
                AuthTokenResult(false, mapOf("message" to "Invalid token"))
            } else {
                client.set("uid", user.id)
                AuthTokenResult.AuthTokenResultSuccess
            }
        })
        ns.addConnectListener { client ->
            val uid = client.get<Long>("uid") ?: return@addConnectListener client.disconnect()
            client.joinRoom(room(uid))
            println("socket: user $uid connected (${client.transport})")
            val again = synchronized(S) { pending[uid]?.filter { it.at > System.currentTimeMillis() - KEEP_MS }.orEmpty() }
            again.forEach { client.sendEvent(it.event, it.payload) }
        }
        ns.addDisconnectListener { client -> println("socket: user ${client.get<Long>("uid")} disconnected") }
        server.start()
    }

    private fun room(uid: Long) = "u$uid"

    /** Sends an event with a JSON payload to the user's sockets. */
    fun emit(user: User, event: String, payload: Map<String, Any?>) {
        val plain = j(payload).plain()
        val taskId = (payload["task_id"] as? Number)?.toLong() ?: -1L
        if (event in ponged) synchronized(S) {
            val list = pending.getOrPut(user.id) { mutableListOf() }
            list.removeIf { it.at < System.currentTimeMillis() - KEEP_MS }
            list.add(Pending(event, taskId, plain, System.currentTimeMillis()))
        }
        println("socket -> ${user.id}: $event ${j(payload)}")
        ns.getRoomOperations(room(user.id)).sendEvent(event, plain)
    }

    /** Broadcast to everyone connected (marketplace order changes). */
    fun broadcast(event: String, payload: Map<String, Any?>) {
        ns.broadcastOperations.sendEvent(event, j(payload).plain())
    }

    fun pong(user: User, action: String, taskId: Long?) {
        synchronized(S) {
            val list = pending[user.id] ?: return
            val hit = list.firstOrNull { it.event == action && (taskId == null || taskId == -1L || it.taskId == taskId) }
            if (hit != null) list.remove(hit)
        }
    }
}
