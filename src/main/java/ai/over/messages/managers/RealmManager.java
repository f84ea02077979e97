/*
 * Sets up Realm's default configuration when the manager starts and can wipe every stored object,
 * logging failures instead of throwing.
 */
package ai.over.messages.managers;

import com.nu.art.infra.android.core.infraApi.BaseManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmManager extends BaseManager {



	@Override
	protected void init() {
		Realm.init(getApplication());
		// A schema change that needs a migration deletes the database instead of migrating it.
		Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
				.deleteRealmIfMigrationNeeded()
				.build());
	}

	public void clear(){
		try {
			Realm rlm = Realm.getDefaultInstance();
			rlm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					try {
						realm.deleteAll();

					} catch (Exception e) {
						logError(e);

					}
				}
			});
			rlm.close();
		} catch (Exception e) {
			logError(e);
		}
	}
}
