/*
 * Realm record for one call message whose date is converted to local time at construction and
 * whose equality compares senders only.
 */
package ai.over.messages.network.entities

import com.nu.art.infra.android.core.Tools

import io.realm.RealmObject

open class Messages : RealmObject() {

	var id: String? = null
	var from: String? = null
	var to: String? = null
	var duration: Int? = null
	var transcription: String? = null
	var extension: String? = null
	var isHeard: Boolean? = null
	var state: String? = null
	var userId: String? = null
	var agentId: String? = null
	var audioUrl: String? = null

	var date: String? = null

	/**
	 * Runs during construction, after date has just been set to null, so dates assigned later are
	 * stored without conversion.
	 */
	init {
		date = Tools.Convert_UTC_to_Local(date)
	}

	/**
	 * A null or non-Messages argument fails the cast and returns false. Otherwise two null senders
	 * count as equal, and case matters.
	 */
	override fun equals(other: Any?): Boolean {
		try {
			other as Messages

		} catch (e: Exception) {
			return false
		}
		return other.from.equals(from, false)
	}
}
