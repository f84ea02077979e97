/*
 * Callback contract for push handling: one method receives a live-call message item, the other an
 * integer message type.
 */
package ai.over.messages.managers.firebase

import ai.over.messages.ui.liveCalls.Renderer_LiveCallMessages

interface PushNotificationListener {
    fun OnNewMsgArrived(msg: Renderer_LiveCallMessages.LiveCallMessageItem)
    fun OnMessageType(msgType: Int)
}
