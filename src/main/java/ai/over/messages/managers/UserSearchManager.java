/*
 * Stores the user's recent search terms in Realm, opening and closing a Realm instance on each
 * call. Adding skips a term that is already stored.
 */
package ai.over.messages.managers;

import ai.over.messages.settings.UserRecentlySearches;

import com.nu.art.infra.android.core.infraApi.BaseManager;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.List;

public class UserSearchManager extends BaseManager {

    private String name;

    @Override
    protected void init() {
    }


    /**
     * Copies the rows out before closing Realm, so the list stays readable afterwards.
     */
    public List<UserRecentlySearches> getRecentlySearches() {
        final Realm rlm = Realm.getDefaultInstance();
        List<UserRecentlySearches> recentlySearches = rlm.copyFromRealm(rlm.where(UserRecentlySearches.class).findAll());
        rlm.close();
        return recentlySearches;
    }

    /**
     * Removes every recent search in one transaction, which is cancelled if the delete throws.
     */
    public void deleteRecentlySearches() {
        final Realm rlm = Realm.getDefaultInstance();
        try {
            rlm.executeTransaction(realm -> realm.delete(UserRecentlySearches.class));
        } finally {
            rlm.close();
        }
    }


    /**
     * Adds the term only when no stored row has the same name, so repeating a search keeps one
     * entry. The match is exact and case-sensitive.
     */
    public void addRecentlySearch(String search) {
        final Realm rlm = Realm.getDefaultInstance();
        RealmQuery<UserRecentlySearches> query = rlm.where(UserRecentlySearches.class);
        query.equalTo("name", search);
        long count = query.count();

        if (count < 1) {
            UserRecentlySearches recentlySearch = new UserRecentlySearches();
            recentlySearch.setName(search);
            rlm.beginTransaction();
            rlm.insert(recentlySearch);
            rlm.commitTransaction();


        }
        rlm.close();
    }


}
