// Stand-in for the Intercom Android SDK (served, but it needs its backend): attributes of the user.
package io.intercom.android.sdk

class UserAttributes private constructor(internal val attributes: Map<String, Any?>) {

    class Builder {
        private val attributes = LinkedHashMap<String, Any?>()
        private val custom = LinkedHashMap<String, Any?>()

        fun withUserId(userId: String?): Builder = apply { attributes["user_id"] = userId }

        fun withLanguageOverride(languageOverride: String?): Builder = apply { attributes["language_override"] = languageOverride }

        fun withEmail(email: String?): Builder = apply { attributes["email"] = email }

        fun withPhone(phone: String?): Builder = apply { attributes["phone"] = phone }

        fun withName(name: String?): Builder = apply { attributes["name"] = name }

        fun withCustomAttribute(key: String, attribute: Any?): Builder = apply { custom[key] = attribute }

        fun build(): UserAttributes = UserAttributes(
            if (custom.isEmpty()) attributes.toMap() else attributes + ("custom_attributes" to custom.toMap())
        )
    }
}
