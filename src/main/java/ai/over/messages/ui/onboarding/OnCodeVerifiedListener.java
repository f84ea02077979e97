/*
 * Callback interface with one no-argument notification method.
 */
package ai.over.messages.ui.onboarding;

public interface OnCodeVerifiedListener {
	void onCodeVerified();
}
