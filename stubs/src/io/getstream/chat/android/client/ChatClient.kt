// Stand-in for the Stream Chat SDK v6 client (not served on Maven Central in a form that runs here;
// it needs its backend): channels, messages and read marks live on the backend stand-in's chat
// service (REST under /stand-in/chat at the REST_API_URL system property, bearer: the user's chat
// token, see stubs/server/ROUTES.md); users and push devices are kept in memory. A user connects
// with a token issued for that user id; channels are created and queried with filters (evaluated
// here on the user's channels); messages are sent as the connected user; a channel's unread count
// is the number of other users' messages after the connected user's read mark (sending or markRead
// moves it). Operations return Calls; observeChannels/observeChannel give the live state that the
// SDK's state plugin would, fetched again every second while observed.
package io.getstream.chat.android.client

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.client.logger.ChatLogLevel
import io.getstream.chat.android.client.notifications.handler.NotificationConfig
import io.getstream.chat.android.client.notifications.handler.NotificationHandler
import io.getstream.chat.android.client.notifications.handler.NotificationHandlerFactory
import io.getstream.chat.android.client.plugin.factory.PluginFactory
import io.getstream.chat.android.client.setup.state.ClientState
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.ConnectionData
import io.getstream.chat.android.models.ConnectionState
import io.getstream.chat.android.models.Device
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.Filters
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.User
import io.getstream.result.call.Call
import io.getstream.result.call.LocalCall
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import org.json.JSONArray
import org.json.JSONObject

class ChatClient private constructor(
    val apiKey: String,
    val appContext: Context,
    internal val notificationConfig: NotificationConfig,
    private val notificationHandler: NotificationHandler,
    private val logLevel: ChatLogLevel,
    private val debugRequests: Boolean,
    val plugins: List<PluginFactory>,
) {
    private class StoredChannel(
        val type: String,
        val id: String,
        val createdBy: User,
        val memberIds: List<String>,
        val extraData: Map<String, Any>,
        val createdAt: Date,
        val messages: List<Message> = emptyList(),
        /** How many of [messages] each user has read. */
        val readCounts: Map<String, Int> = emptyMap(),
    )

    private data class Store(
        val users: Map<String, User> = emptyMap(),
        val channels: Map<String, StoredChannel> = emptyMap(),
        val devices: List<Device> = emptyList(),
    )

    private val store = MutableStateFlow(Store())
    private val user = MutableStateFlow<User?>(null)
    private val connection = MutableStateFlow<ConnectionState>(ConnectionState.Offline)
    @Volatile
    private var token: String? = null

    val clientState: ClientState = object : ClientState {
        override val user: StateFlow<User?> = this@ChatClient.user
        override val connectionState: StateFlow<ConnectionState> = connection
    }

    fun getCurrentUser(): User? = user.value

    fun connectUser(user: User, token: String): Call<ConnectionData> = call("connectUser(${user.id})") {
        require(user.id.isNotBlank()) { "The user needs an id" }
        require(token.isNotBlank()) { "The user token is blank" }
        val current = this.user.value
        check(current == null || current.id == user.id) { "User ${current?.id} is already connected; call disconnect() first" }
        connection.value = ConnectionState.Connecting
        this.token = token
        val owner = runCatching { refresh().getString("user_id") }.onFailure { this.token = null; connection.value = ConnectionState.Offline }.getOrThrow()
        if (owner != user.id) {
            this.token = null
            connection.value = ConnectionState.Offline
            throw IllegalArgumentException("The token is for user $owner, not ${user.id}")
        }
        store.update { it.copy(users = it.users + (user.id to user)) }
        this.user.value = user
        connection.value = ConnectionState.Connected(user)
        ConnectionData(user, UUID.randomUUID().toString())
    }

    /** With [flushPersistence] the stored channels, messages and devices are dropped too. */
    fun disconnect(flushPersistence: Boolean): Call<Unit> = call("disconnect") {
        user.value = null
        token = null
        connection.value = ConnectionState.Offline
        if (flushPersistence) store.value = Store()
    }

    fun createChannel(
        channelType: String,
        channelId: String,
        memberIds: List<String>,
        extraData: Map<String, Any>,
    ): Call<Channel> = call("createChannel($channelType:$channelId)") {
        val me = requireUser()
        require(channelType.isNotBlank() && channelId.isNotBlank()) { "A channel needs a type and an id" }
        val body = JSONObject().put("members", JSONArray(memberIds)).put("extra_data", JSONObject(extraData))
        val ch = stored(http("POST", "/channels/$channelType/$channelId", body), mutableMapOf())
        store.update { s -> s.copy(channels = s.channels + ("$channelType:$channelId" to ch)) }
        snapshot(store.value, ch, me)
    }

    /**
     * This stub always orders the results by newest message, or by creation time when a channel
     * has none, through channels(), whereas the SDK's backend orders them by the request's
     * querySort. The offset and limit are applied only after that local filtering and sorting.
     */
    fun queryChannels(request: QueryChannelsRequest): Call<List<Channel>> = call("queryChannels") {
        val me = requireUser()
        refresh()
        channels(store.value, me, request.filter).drop(request.offset).take(request.limit)
    }

    /** Sends [message] (its text) as the connected user; the sender has then read the channel. */
    fun sendMessage(channelType: String, channelId: String, message: Message): Call<Message> =
        call("sendMessage($channelType:$channelId)") {
            val me = requireUser()
            val cid = "$channelType:$channelId"
            require(message.text.isNotBlank()) { "The message is empty" }
            val sent = message(http("POST", "/channels/$channelType/$channelId/messages", JSONObject().put("text", message.text)), cid, mutableMapOf())
            store.update { s ->
                val ch = requireNotNull(s.channels[cid]) { "No channel $cid" }
                val messages = ch.messages + sent
                s.copy(channels = s.channels + (cid to ch.copy(messages = messages, readCounts = ch.readCounts + (me.id to messages.size))))
            }
            sent
        }

    fun markRead(channelType: String, channelId: String): Call<Unit> = call("markRead($channelType:$channelId)") {
        val me = requireUser()
        val cid = "$channelType:$channelId"
        http("POST", "/channels/$channelType/$channelId/read")
        store.update { s ->
            val ch = requireNotNull(s.channels[cid]) { "No channel $cid" }
            s.copy(channels = s.channels + (cid to ch.copy(readCounts = ch.readCounts + (me.id to ch.messages.size))))
        }
    }

    fun addDevice(device: Device): Call<Unit> = call("addDevice") {
        store.update { s -> s.copy(devices = s.devices.filter { it.token != device.token } + device) }
    }

    fun getDevices(): Call<List<Device>> = call("getDevices") { store.value.devices }

    /** The channels matching [filter] (null: the connected user's channels), newest message first, kept up to date. */
    fun observeChannels(filter: FilterObject?): Flow<List<Channel>> =
        combine(store, user, polling) { s, me, _ -> if (me == null) emptyList() else channels(s, me, filter) }.distinctUntilChanged()

    /** One channel by cid, kept up to date; null while it doesn't exist or no user is connected. */
    fun observeChannel(cid: String): Flow<Channel?> =
        combine(store, user, polling) { s, me, _ -> if (me == null) null else s.channels[cid]?.let { snapshot(s, it, me) } }.distinctUntilChanged()

    /** Fetches the connected user's channels now and then every second, while collected. */
    private val polling: Flow<Unit> = flow {
        emit(Unit)
        while (currentCoroutineContext().isActive) {
            if (token != null) runCatching { refresh() }.onFailure { Log.e(TAG, "fetching the channels failed: ${it.message}") }
            delay(1000)
        }
    }.flowOn(Dispatchers.IO)

    /** Replaces the stored channels with the connected user's channels on the chat service; returns its reply. */
    private fun refresh(): JSONObject {
        val reply = http("GET", "/channels")
        val users = mutableMapOf<String, User>()
        val list = reply.getJSONArray("channels").let { a -> (0 until a.length()).map { stored(a.getJSONObject(it), users) } }
        store.update { s -> s.copy(users = s.users + users, channels = list.associateBy { "${it.type}:${it.id}" }) }
        return reply
    }

    private fun http(method: String, path: String, body: JSONObject? = null): JSONObject {
        val c = URL(System.getProperty("REST_API_URL", "https://api.taxi.example") + "/stand-in/chat" + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer ${checkNotNull(token) { "No user is connected" }}")
        if (method == "POST") {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write((body ?: JSONObject()).toString().toByteArray()) }
        }
        val ok = c.responseCode in 200..299
        val text = (if (ok) c.inputStream else c.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
        check(ok) { "$method $path: ${c.responseCode} $text" }
        return JSONObject(text.ifBlank { "{}" })
    }

    private fun user(o: JSONObject, users: MutableMap<String, User>) =
        User(id = o.getString("id"), name = o.optString("name")).also { users[it.id] = it }

    private fun message(o: JSONObject, cid: String, users: MutableMap<String, User>) =
        Message(o.getString("id"), cid, o.getString("text"), user(o.getJSONObject("user"), users), Date(o.getLong("created_at")))

    private fun stored(o: JSONObject, users: MutableMap<String, User>): StoredChannel {
        val type = o.getString("type")
        val id = o.getString("id")
        val members = o.getJSONArray("members").let { a -> (0 until a.length()).map { user(a.getJSONObject(it), users).id } }
        val messages = o.getJSONArray("messages").let { a -> (0 until a.length()).map { message(a.getJSONObject(it), "$type:$id", users) } }
        val extra = o.getJSONObject("extra_data").let { e -> e.keys().asSequence().associateWith { e.get(it) } }
        val read = o.getJSONObject("read").let { r -> r.keys().asSequence().associateWith { r.getInt(it) } }
        val creator = o.getString("created_by")
        return StoredChannel(type, id, users[creator] ?: User(id = creator), members, extra, Date(o.getLong("created_at")), messages, read)
    }

    internal fun showPushedMessage(channelType: String, channelId: String, messageId: String, body: String) {
        val cid = "$channelType:$channelId"
        val s = store.value
        val me = user.value ?: User()
        val stored = s.channels[cid]
        val channel = stored?.let { snapshot(s, it, me) } ?: Channel(id = channelId, type = channelType)
        val message = stored?.messages?.firstOrNull { it.id == messageId } ?: Message(id = messageId, cid = cid, text = body)
        if (message.user.id.isNotEmpty() && message.user.id == me.id) return
        Handler(Looper.getMainLooper()).post { notificationHandler.showNotification(channel, message) }
    }

    private fun requireUser(): User = checkNotNull(user.value) { "No user is connected; call connectUser() first" }

    private fun channels(s: Store, me: User, filter: FilterObject?): List<Channel> {
        val f = filter ?: Filters.`in`("members", listOf(me.id))
        return s.channels.values
            .filter { ch -> f.matchesChannel(ch) }
            .map { snapshot(s, it, me) }
            .sortedByDescending { (it.lastMessageAt ?: it.createdAt)?.time ?: 0L }
    }

    private fun FilterObject.matchesChannel(ch: StoredChannel): Boolean = matches { field ->
        when (field) {
            "type" -> ch.type
            "id" -> ch.id
            "cid" -> "${ch.type}:${ch.id}"
            "name" -> ch.extraData["name"]
            "members" -> ch.memberIds
            "member_count" -> ch.memberIds.size
            "created_at" -> ch.createdAt
            "last_message_at" -> ch.messages.lastOrNull()?.createdAt
            else -> ch.extraData[field]
        }
    }

    private fun snapshot(s: Store, ch: StoredChannel, me: User): Channel {
        val read = ch.readCounts[me.id] ?: 0
        return Channel(
            id = ch.id,
            type = ch.type,
            name = ch.extraData["name"] as? String ?: "",
            createdBy = ch.createdBy,
            members = ch.memberIds.map { Member(s.users[it] ?: User(id = it)) },
            messages = ch.messages,
            extraData = ch.extraData,
            createdAt = ch.createdAt,
            lastMessageAt = ch.messages.lastOrNull()?.createdAt,
            unreadCount = ch.messages.drop(read).count { it.user.id != me.id },
        )
    }

    private fun StoredChannel.copy(
        messages: List<Message> = this.messages,
        readCounts: Map<String, Int> = this.readCounts,
    ) = StoredChannel(type, id, createdBy, memberIds, extraData, createdAt, messages, readCounts)

    private fun <T : Any> call(name: String, work: () -> T): Call<T> = LocalCall {
        if (debugRequests || logLevel == ChatLogLevel.ALL) Log.d(TAG, name)
        try {
            work()
        } catch (e: Exception) {
            Log.e(TAG, "$name failed: ${e.message}")
            throw e
        }
    }

    class Builder(private val apiKey: String, private val appContext: Context) {
        private var debugRequests = false
        private var plugins: List<PluginFactory> = emptyList()
        private var notificationConfig = NotificationConfig()
        private var notificationHandler: NotificationHandler? = null
        /**
         * This stub defaults to ERROR, whereas the SDK's builder defaults to NOTHING. Here call()
         * logs failures with Log.e whatever level is set.
         */
        private var logLevel = ChatLogLevel.ERROR

        fun debugRequests(shouldLog: Boolean): Builder = apply { debugRequests = shouldLog }

        fun withPlugins(vararg pluginFactories: PluginFactory): Builder = apply { plugins = pluginFactories.toList() }

        fun notifications(notificationConfig: NotificationConfig, notificationsHandler: NotificationHandler): Builder = apply {
            this.notificationConfig = notificationConfig
            notificationHandler = notificationsHandler
        }

        fun logLevel(level: ChatLogLevel): Builder = apply { logLevel = level }

        /** Builds the client and makes it the one ChatClient.instance() returns. */
        fun build(): ChatClient {
            require(apiKey.isNotBlank()) { "The API key is blank" }
            val context = appContext.applicationContext ?: appContext
            return ChatClient(
                apiKey, context, notificationConfig,
                notificationHandler ?: NotificationHandlerFactory.createNotificationHandler(context),
                logLevel, debugRequests, plugins,
            ).also { instance = it }
        }
    }

    companion object {
        private const val TAG = "Chat"

        @Volatile
        private var instance: ChatClient? = null

        @JvmStatic
        fun instance(): ChatClient = checkNotNull(instance) { "ChatClient should be built first: use ChatClient.Builder" }
    }
}
