// Stand-in for Realm (io.realm): the accessor interface Realm's annotation processor generates for the
// Question entity; not the real library.
package io.realm;

public interface ai_over_messages_network_entities_QuestionRealmProxyInterface {

	String realmGet$id();

	void realmSet$id(String value);

	String realmGet$topic();

	void realmSet$topic(String value);

	String realmGet$lastUpdated();

	void realmSet$lastUpdated(String value);

	Boolean realmGet$enabled();

	void realmSet$enabled(Boolean value);

	Boolean realmGet$predefined();

	void realmSet$predefined(Boolean value);

	RealmList<String> realmGet$questionsRealm();

	void realmSet$questionsRealm(RealmList<String> value);

	RealmList<String> realmGet$answersRealm();

	void realmSet$answersRealm(RealmList<String> value);
}
