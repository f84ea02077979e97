/*
 * A manager with an empty init and no other members.
 */
package ai.over.messages.managers;

import com.nu.art.infra.android.core.infraApi.BaseManager;

public class PhoneLogManger
    extends BaseManager {

    @Override
    protected void init() {}
}
