/*
 * Decides whether entered text is acceptable; true means valid.
 */
package ai.over.messages.ui.onboarding

interface Validator {
	fun validate(text: String): Boolean
}
