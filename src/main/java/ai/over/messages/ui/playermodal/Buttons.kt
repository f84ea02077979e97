/*
 * Enumerates three action buttons, each holding the drawable shown as its icon.
 */
package ai.over.messages.ui.playermodal

import ai.over.messages.R

enum class Buttons(buttonResId: Int) {
	Share(R.drawable.ic_share),
	Favorite(R.drawable.ic_favorite),
	Delete(R.drawable.ic_delete);

	internal var buttonResId: Int = 0

	init {
		this.buttonResId = buttonResId
	}
}
