/*
 * Configures what Controller_WebView loads and how back presses behave. The first two constructors
 * always show the loader and leave web back navigation on.
 */
package ai.over.messages.ui.onboarding

class WebViewParams {
	var redirectUrl: String = ""
		private set
	var url: String? = null
		private set
	/**
	 * Java callers see the getters as showLoader() and disableBackWebNavigation().
	 */
	@get:JvmName("showLoader")
	var showLoader = false
	@get:JvmName("disableBackWebNavigation")
	var disableBackWebNavigation: Boolean = false

	constructor(url: String) {
		this.url = url
		showLoader = true
	}

	constructor(url: String, redirectUrl: String) {
		this.redirectUrl = redirectUrl
		this.url = url
		showLoader = true
	}

	constructor(url: String, showLoader: Boolean, disableBackWebNavigation: Boolean) {
		this.url = url
		this.showLoader = showLoader
		this.disableBackWebNavigation = disableBackWebNavigation
	}

	/**
	 * True only when a non-empty redirectUrl was passed in.
	 */
	fun sholedredirect() = redirectUrl.isNotEmpty()
}
