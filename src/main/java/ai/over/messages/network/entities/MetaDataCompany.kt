package ai.over.messages.network.entities

import com.google.gson.JsonObject

/**
 * Every field has a default, so an instance can be built with no arguments; only scope starts
 * non-null.
 */
open class MetaDataCompany(
    var id: String? = null,
    var name: String? = null,
    var country: String? = null,
    var scope: String? = "callscreening.over.ai",
    var virtualNumber: String? = null,
    var website: String? = null,
    var email: String? = null,
    var languageCode: String? = null,
    var timeZone: String? = null,
    var industry: String? = null,
    var assistantName: String? = null,
    var lastActivity: String? = null,
    var accuracy: String? = null,
    var training: String? = null,
    var userId: String? = null,
    var welcomeMessage: String? = null,
    var fallback: String? = null,
    var metadata: JsonObject? = null,
    phone: String? = null
) {
    // Reads come from fallback; writes go to both fallback and phone.
    var phone: String? = phone
        get() = fallback
        set(value) {
            // Assigning fallback directly also changes what phone returns.
            fallback = value
            field = value
        }

    init {
        // A phone given without a fallback is what phone reads back.
        if (fallback == null) fallback = phone
    }
}
