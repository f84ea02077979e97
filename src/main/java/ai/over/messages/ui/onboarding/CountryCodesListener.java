/*
 * Callback that receives the country row the user chose.
 */
package ai.over.messages.ui.onboarding;

public interface CountryCodesListener {
	void OnChooseCountryCode(CountryCodeItem countryCodeItem);
}
