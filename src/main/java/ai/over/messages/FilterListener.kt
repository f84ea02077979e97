/*
 * Callback that receives the inbox filter a user picked.
 */
package ai.over.messages

import ai.over.messages.ui.Renderer_ScreenHeader

interface FilterListener {

	fun OnFilterdMessages(filterType: Renderer_ScreenHeader.InboxFilter)

}
