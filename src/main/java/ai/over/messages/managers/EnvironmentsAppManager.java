/*
 * Keeps the chosen server environment for identity, OverAi, telephony and metadata as persisted
 * enum preferences, each defaulting to PRODUCTION. init loads or creates these preferences, then
 * registers the identity, OverAi and metadata API classes with RetrofitManager using each
 * environment's URL. rest saves four new choices and points those three APIs at the new URLs. The
 * telephony choice is only stored and read back through its getter and is never passed to
 * RetrofitManager.
 */
package ai.over.messages.managers;

import ai.over.messages.network.IdentityApi;
import ai.over.messages.network.MetaDataApi;
import ai.over.messages.network.OverAiApi;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.managers.preferences.PreferencesManager;

public class EnvironmentsAppManager
    extends BaseManager {

    private PreferencesManager.PreferenceEnum<IdentityApi.Environement> identityEnvironement;
    private PreferencesManager.PreferenceEnum<OverAiApi.Environement> overaiEnvironement;
    private PreferencesManager.PreferenceEnum<OverAiApi.TelephonyEnvironement> telephonyEnvironement;
    private PreferencesManager.PreferenceEnum<MetaDataApi.Environement_Meta> metaEnvironement;

    /**
     * The preferences must be created before the getters below are called, because setApi reads
     * the URLs through them.
     */
    @Override
    protected void init() {
        identityEnvironement = getManager(PreferencesManager.class).new PreferenceEnum<IdentityApi.Environement>(
            "identity_env", IdentityApi.Environement.class, IdentityApi.Environement.PRODUCTION);
        overaiEnvironement = getManager(PreferencesManager.class).new PreferenceEnum<OverAiApi.Environement>(
            "overai_env", OverAiApi.Environement.class, OverAiApi.Environement.PRODUCTION);
        telephonyEnvironement = getManager(PreferencesManager.class).new PreferenceEnum<>(
            "telephony_env", OverAiApi.TelephonyEnvironement.class, OverAiApi.TelephonyEnvironement.PRODUCTION);
        metaEnvironement = getManager(PreferencesManager.class).new PreferenceEnum<>(
            "meta_data_env", MetaDataApi.Environement_Meta.class, MetaDataApi.Environement_Meta.PRODUCTION);
        // setApi is used here for the first registration, while rest calls resetWith to replace an
        // existing one.
        getManager(RetrofitManager.class).setApi(IdentityApi.class,
            getIdentityEnvironement().getUrl());
        getManager(RetrofitManager.class).setApi(OverAiApi.class,
            getOverAiEnvironement().getUrl());
        getManager(RetrofitManager.class).setApi(MetaDataApi.class,
            getMetaEnvironement().getUrl());
    }

    /**
     * The preferences are written first, so the getters used in the resetWith calls return the new
     * choices and each API gets its new URL.
     */
    public void rest(IdentityApi.Environement identityEnvironement, OverAiApi.Environement overaiEnvironement,
        OverAiApi.TelephonyEnvironement telephonyEnvironement, MetaDataApi.Environement_Meta metaEnvironement) {
        this.identityEnvironement.set(identityEnvironement);
        this.overaiEnvironement.set(overaiEnvironement);
        this.telephonyEnvironement.set(telephonyEnvironement);
        this.metaEnvironement.set(metaEnvironement);
        // A null environment argument would fail here when getUrl is called on the value read
        // back.
        getManager(RetrofitManager.class).resetWith(IdentityApi.class,
            getIdentityEnvironement().getUrl());
        getManager(RetrofitManager.class).resetWith(OverAiApi.class,
            getOverAiEnvironement().getUrl());
        getManager(RetrofitManager.class).resetWith(MetaDataApi.class,
            getMetaEnvironement().getUrl());
    }

    public OverAiApi.TelephonyEnvironement getOverAiTelephonyEnvironement() {
        return telephonyEnvironement.get();
    }

    public OverAiApi.Environement getOverAiEnvironement() {
        return overaiEnvironement.get();
    }

    public IdentityApi.Environement getIdentityEnvironement() {
        return identityEnvironement.get();
    }

    public MetaDataApi.Environement_Meta getMetaEnvironement() {
        return metaEnvironement.get();
    }
}
