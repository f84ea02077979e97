/*
 * Callback for a search screen to hand a chosen Messages item onward.
 */
package ai.over.messages.ui.search

import ai.over.messages.network.entities.Messages

interface SearchListener{
    fun OnShowContact(messages: Messages)
}
