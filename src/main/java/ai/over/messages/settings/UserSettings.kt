/*
 * Holds a Realm-persisted user profile and preferences. usageType holds a UsageType ordinal and is
 * set to Unknown's ordinal, 0, when an instance is created.
 */
package ai.over.messages.settings

import io.realm.RealmObject

open class UserSettings : RealmObject() {

	var username: String? = null
	var email: String? = null
	var virtualNumber: String? = null
	var id: String? = null
	var userId: String? = null
	var phoneNumber: String? = null
	var opening: String? = null
	var type: Int? = null
	var callForwardingOn: Boolean = false
	var usageType: Int? = null

	init {
		usageType = UsageType.Unknown.ordinal
	}
}
