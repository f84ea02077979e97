/*
 * Shows a web page inside a controller. On creation it reads WebViewParams from getParam and loads
 * their url with JavaScript and DOM storage on. The web view stays transparent until hideLoader
 * shrinks the loader away and fades the page in. Back presses first step back through web history,
 * unless the params disable it or closeController has set forceBackPress. Subclasses can react to
 * page starts through shouldRedirect and onRedirectUrlOpen. The clients are attached in onCreate,
 * so replacing them has effect only before then, and pages with SSL errors are cancelled.
 */
package ai.over.messages.ui.onboarding

import ai.over.messages.R
import ai.over.messages.setLeftButtonClick
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.View
import android.view.animation.AnticipateInterpolator
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.nu.art.infra.android.core.infraApi.Controller

open class Controller_WebView : Controller(R.layout.controller_v1__web_view) {

	private var loader: ProgressBar? = null
	/**
	 * Assigned in extractViews; any access before that throws because it is lateinit.
	 */
	protected lateinit var webView: WebView

	/**
	 * The inner client is built while this controller is still being constructed, so it holds a
	 * reference to an object whose subclass fields are not yet initialized.
	 */
	@Suppress("LeakingThis")
	private var webViewClient: WebViewClient = CustomWebViewClient()
	private var webChromeClient: WebChromeClient = LoggableWebChromeClient()

	internal var params: WebViewParams? = null
	/**
	 * When true, onBackPressed returns false at once, so the activity handles back instead of the
	 * web history.
	 */
	protected var forceBackPress = false
	private var userAgent: String? = null
	protected var redirectUrl: String = ""

	override fun extractViews(rootView: View) {
		loader = rootView.findViewById<ProgressBar>(R.id.loader)
		webView = rootView.findViewById<WebView>(R.id.webview)
		webView.settings.userAgentString = getDefaultUserAgent()
	}

	/**
	 * Builds the string once and caches it in userAgent, e.g. "Dalvik/2.1.0 (Linux; U; Android 9;
	 * Pixel Build/PQ1A)". An empty release becomes "1.0", and the model is added only for REL
	 * builds.
	 */
	private fun getDefaultUserAgent(): String {
		if (userAgent == null) {
			val result = StringBuilder(64)
			result.append("Dalvik/")
			result.append(System.getProperty("java.vm.version"))
			result.append(" (Linux; U; Android ")

			val version = Build.VERSION.RELEASE
			result.append(if (version.length > 0) version else "1.0")

			// add the model for the release build
			if ("REL" == Build.VERSION.CODENAME) {
				val model = Build.MODEL
				if (model.isNotEmpty()) {
					result.append("; ")
					result.append(model)
				}
			}
			val id = Build.ID
			if (id.isNotEmpty()) {
				result.append(" Build/")
				result.append(id)
			}
			result.append(")")
			userAgent = result.toString()
		}
		return userAgent!!
	}

	/**
	 * The web view picks this up only in onCreate, so a call after onCreate has no effect on the
	 * page.
	 */
	internal fun setWebViewClient(webViewClient: WebViewClient) {
		this.webViewClient = webViewClient
	}

	fun setWebChromeClient(webChromeClient: WebChromeClient) {
		this.webChromeClient = webChromeClient
	}

	/**
	 * The back listener is registered only while the controller is resumed, so back presses during
	 * pause skip the web history.
	 */
	override fun onResume() {
		activity.addBackPressedListener(this)
		super.onResume()
	}

	override fun onPause() {
		activity.removeBackPressedListener(this)
		super.onPause()
	}

	@SuppressLint("SetJavaScriptEnabled")
	override fun onCreate() {
		webView.settings.javaScriptEnabled = true
		webView.settings.domStorageEnabled = true
		webView.settings.userAgentString = getDefaultUserAgent()

		webView.webViewClient = webViewClient
		webView.webChromeClient = webChromeClient
		// Starting at alpha 0 lets hideLoader recognise the first reveal and fade through 0.1 to
		// 1.
		webView.alpha = 0f

		params = getParam()
		if (params == null)
			onBackPressed()
		else {
			webView.loadUrl(params!!.url)
			// With the loader disabled the page is revealed at once; otherwise onPageFinished
			// reveals it.
			if (!params!!.showLoader)
				hideLoader()
		}

		rootView.setLeftButtonClick(getString(R.string.Text_Cancel), View.OnClickListener {
			onClickCancel()
		})
	}

	protected open fun onClickCancel() {
		activity.onBackPressed()
	}

	/**
	 * Returns true only when a web history step consumed the press.
	 */
	override fun onBackPressed(): Boolean {
		if (forceBackPress)
			return false

		if (webView.canGoBack() && !params!!.disableBackWebNavigation) {
			webView.goBack()
			return true
		}
		return false
	}

	protected fun closeController() {
		forceBackPress = true
		activity.onBackPressed()
	}

	@SuppressLint("WrongConstant")
	protected fun showLoader() {
		webView.visibility = View.GONE
		loader?.visibility = View.VISIBLE
	}

	protected fun hideLoader() {
		// Only the first call sees alpha 0. Later page loads skip the 0.1 step and replay the
		// loader animation.
		if (webView.alpha == 0f)
			webView.animate().alpha(.1f).start()

		loader!!.animate()
			.scaleX(0f)
			.scaleY(0f)
			.translationY(-10f)
			.translationX(10f)
			.alpha(.3f)
			.setInterpolator(AnticipateInterpolator())
			.withEndAction {
				// The page becomes fully opaque only after the loader animation ends.
				loader!!.visibility = View.GONE
				webView.animate()
					.alpha(1f)
					.start()
			}.start()
	}

	inner class CustomWebViewClient : WebViewClient() {

		override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
			super.onTooManyRedirects(view, cancelMsg, continueMsg)
		}

		override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
			logInfo("this_Is_The_URL_-$url")
			super.onPageStarted(view, url, favicon)
			// The url is handed to onRedirectUrlOpen only when it is non-empty and the subclass's
			// shouldRedirect accepts it.
			if (!url.isNullOrEmpty()) {
				if (shouldRedirect(url!!))
					onRedirectUrlOpen(url)
			}
		}

		override fun onPageFinished(view: WebView, url: String) {
			super.onPageFinished(view, url)
			hideLoader()
		}

		override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
			super.onReceivedError(view, request, error)
		}

		override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
			super.onReceivedHttpError(view, request, errorResponse)
		}

		override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
			// pages with certificate errors are not loaded
			handler?.cancel()
		}

		override fun onLoadResource(view: WebView?, url: String?) {
			super.onLoadResource(view, url)
		}
	}

	/**
	 * Empty by default. It runs on every page start whose url passes shouldRedirect.
	 */
	protected open fun onRedirectUrlOpen(url: String) {

	}

	/**
	 * Default false, so the base class never calls onRedirectUrlOpen.
	 */
	protected open fun shouldRedirect(url: String) = false

	interface UrlListener {
		fun onUrlLoading(url: String)
	}

}
