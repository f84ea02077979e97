/*
 * Device metadata whose device type is fixed to Android and cannot be changed.
 */
package ai.over.messages.network.entities

class MetaData {
	val deviceType: String? = "Android"
}
