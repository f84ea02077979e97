/*
 * Callbacks signalling that a bottom player was opened or closed.
 */
package ai.over.messages.ui.contact

interface BottomPlayerListener {

    fun OnOpenPlayer()

    fun OnClosePlayer()
}
