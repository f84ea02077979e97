/*
 * Declares an empty class with no members or behavior.
 */
package ai.over.messages.ui.playermodal

class PlayerItem
