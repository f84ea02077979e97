package ai.over.messages.ui.onboarding

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.nu.art.infra.android.core.logger.Log

class LoggableWebChromeClient : WebChromeClient() {
	private val tag = this::class.java.simpleName
	override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
		val msg = "${consoleMessage.message()}\n-- Source id: ${consoleMessage.sourceId()}"
		var logLevel = Log.LogLevel.Debug
		when (consoleMessage.messageLevel()) {
			ConsoleMessage.MessageLevel.DEBUG -> logLevel = Log.LogLevel.Debug
			ConsoleMessage.MessageLevel.ERROR -> logLevel = Log.LogLevel.Error
			ConsoleMessage.MessageLevel.LOG -> logLevel = Log.LogLevel.Info
			ConsoleMessage.MessageLevel.TIP -> logLevel = Log.LogLevel.Verbose
			ConsoleMessage.MessageLevel.WARNING -> logLevel = Log.LogLevel.Warning
			else -> {}
		}
		Log.log(logLevel, "$tag(${consoleMessage.lineNumber()})", msg)
		// Returning false leaves the message unhandled, so WebView's own handling still applies.
		return false
	}
}
