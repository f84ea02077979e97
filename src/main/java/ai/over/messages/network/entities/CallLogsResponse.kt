package ai.over.messages.network.entities

import com.nu.art.infra.android.core.Tools

import io.realm.RealmList
import io.realm.RealmObject

open class CallLogsResponse : RealmObject() {
	var caller: String? = null
	var lastActivity: String? = null
	var messages: RealmList<Messages>? = null

	init {
		// Runs during construction, when lastActivity still holds its null initializer.
		lastActivity = Tools.Convert_UTC_to_Local(lastActivity)

	}
}
