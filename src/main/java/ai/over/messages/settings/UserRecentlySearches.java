/*
 * Realm model holding one recent search term in its single name field.
 */
package ai.over.messages.settings;

import io.realm.RealmObject;

/**
 * A recent search term.
 */
public class UserRecentlySearches
	extends RealmObject {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
