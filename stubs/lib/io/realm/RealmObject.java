// Stand-in for Realm (io.realm): base class of stored objects; not the real library. It holds no
// state, so JSON mapping of subclasses sees only their own fields.
package io.realm;

public abstract class RealmObject {

	public final void deleteFromRealm() {
		Realm.remove(this);
	}
}
