// Stand-in for Realm (io.realm): a list field of a stored object, a plain ArrayList; not the real library.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
