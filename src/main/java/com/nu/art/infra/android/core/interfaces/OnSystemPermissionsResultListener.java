/*
 * Callback for system permission results, receiving the request code, the permission names and the
 * matching grant results, and returning a boolean.
 */
package com.nu.art.infra.android.core.interfaces;

import android.support.annotation.NonNull;

public interface OnSystemPermissionsResultListener {

	boolean onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
