/*
 * Stores a company's assistant and contact settings as a Realm object. Each constructor argument
 * seeds a mutable property of the same name. Reads of phone go through fallback.
 */
package ai.over.messages.network.entities

import io.realm.RealmObject

open class Company(
	id: String? = null,
	name: String? = null,
	country: String? = null,
	scope: String? = "callscreening.example",
	virtualNumber: String? = null,
	website: String? = null,
	email: String? = null,
	languageCode: String? = null,
	timeZone: String? = null,
	industry: String? = null,
	assistantName: String? = null,
	lastActivity: String? = null,
	accuracy: String? = null,
	training: String? = null,
	userId: String? = null,
	welcomeMessage: String? = null,
	fallback: String? = null,
	phone: String? = null
) : RealmObject() {
	var id: String? = id
	var name: String? = name
	var country: String? = country
	/**
	 * Defaults to a fixed scope string when callers omit it, while passing null explicitly stores
	 * null.
	 */
	var scope: String? = scope
	var virtualNumber: String? = virtualNumber
	var website: String? = website
	var email: String? = email
	var languageCode: String? = languageCode
	var timeZone: String? = timeZone
	var industry: String? = industry
	var assistantName: String? = assistantName
	var lastActivity: String? = lastActivity
	var accuracy: String? = accuracy
	var training: String? = training
	var userId: String? = userId
	var welcomeMessage: String? = welcomeMessage
	/**
	 * Initialized before phone, so Company(phone = "123") leaves fallback as "123". If both
	 * arguments are given, fallback wins when phone is read.
	 */
	var fallback: String? = fallback ?: phone
	// Reads come from fallback; writes go to both fallback and the phone field
	var phone: String? = phone
		set(value) {
			fallback = value
			field = value
		}
		get() = fallback
}
