// Stand-in for the Stream Chat SDK v6 (not served on Maven Central in a form that runs here): which
// channels to list (null filter: the channels the connected user is a member of), newest message
// first.
package io.getstream.chat.android.client.api.models

import io.getstream.chat.android.models.FilterObject

data class QueryChannelsRequest(
    val filter: FilterObject?,
    val offset: Int = 0,
    val limit: Int = 30,
)
