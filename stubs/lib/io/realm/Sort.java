// Stand-in for Realm (io.realm): sort order of a query; not the real library.
package io.realm;

public enum Sort {
	DESCENDING
}
