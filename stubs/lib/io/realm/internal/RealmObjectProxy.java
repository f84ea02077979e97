// Stand-in for Realm (io.realm.internal): the interface of generated managed-object proxies; not the
// real library. The in-memory store makes no proxies, so no class implements it.
package io.realm.internal;

public interface RealmObjectProxy {

	void realm$injectObjectContext();
}
