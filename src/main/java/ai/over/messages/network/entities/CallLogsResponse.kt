package ai.over.messages.network.entities

import com.nu.art.infra.android.core.Tools

import io.realm.RealmList
import io.realm.RealmObject

open class CallLogsResponse : RealmObject() {
	var caller: String? = null
	// Kept in UTC as parsed and stored; read in the device zone.
	var lastActivity: String? = null
		get() = Tools.Convert_UTC_to_Local(field)
	var messages: RealmList<Messages>? = null
}
