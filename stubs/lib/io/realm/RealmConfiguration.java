// Stand-in for Realm (io.realm): store settings; not the real library. The in-memory store lives for
// one process and never needs a schema migration, so there is nothing to configure.
package io.realm;

public class RealmConfiguration {

	private RealmConfiguration() {}

	public static class Builder {

		public Builder deleteRealmIfMigrationNeeded() {
			return this;
		}

		public RealmConfiguration build() {
			return new RealmConfiguration();
		}
	}
}
