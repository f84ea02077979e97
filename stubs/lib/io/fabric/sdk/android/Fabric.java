// Stand-in for Fabric (io.fabric.sdk.android), the kit loader of the crash reporting service; not the
// real library. The first call starts the given kits; later calls return the running instance.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static Fabric singleton;

	private Fabric() {}

	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric();
			for (Kit kit : kits)
				kit.start(context.getApplicationContext());
		}
		return singleton;
	}
}
