// Stand-in for Fabric (io.fabric.sdk.android), the kit loader of the crash reporting service; not the
// real library. A kit is a service Fabric starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

	protected abstract void start(Context context);
}
