// Stand-in for Realm (io.realm): the rows a query found, as a plain list; not the real library.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {

	RealmResults(Collection<E> rows) {
		super(rows);
	}
}
