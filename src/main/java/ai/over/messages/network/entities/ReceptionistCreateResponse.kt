/*
 * Carries a single read-only id string and no other fields.
 */
package ai.over.messages.network.entities

class ReceptionistCreateResponse(val id: String)
