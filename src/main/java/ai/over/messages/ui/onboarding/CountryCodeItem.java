/*
 * Mutable row model for the country picker: a display name, a calling code, a selected flag, a
 * region code and a flag marking the first item of an initial-letter group.
 */
package ai.over.messages.ui.onboarding;

public class CountryCodeItem {
	public String countryName;

	public String countryCode;

	public boolean isCheck;

	/**
	 * Holds the region code, such as "US", passed in as countryCodeName.
	 */
	public String countryNameCode;

	public boolean isFirstLatter;

	CountryCodeItem() {

	}

	CountryCodeItem(
			String countryName, String countryCode, boolean isCheck, String countryCodeName, boolean isFirstLatter) {
		this.countryName = countryName;
		this.countryCode = countryCode;
		this.isCheck = isCheck;
		this.countryNameCode = countryCodeName;
		this.isFirstLatter = isFirstLatter;
	}
}
