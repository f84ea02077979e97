/*
 * Declares the part of InfraApi that callers use, on top of Logger: manager lookup, the
 * application, formatted resource strings, drawables and toasts. InfraApi implements it and posts
 * toasts from other threads onto the UI thread.
 */
package com.nu.art.infra.android.core.infraApi;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Spanned;

import com.nu.art.infra.android.core.logger.Logger;

public interface InfraApiInterface
		extends Logger {

	<Type extends BaseManager> Type getManager(Class<Type> key);

	Application getApplication();

	void toast(int length, String text);

	void toast(int length, @StringRes int stringResource, Object... args);

	void toastShort(@StringRes int stringResource, Object... args);

	void toastLong(@StringRes int stringResource, Object... args);

	void toastDebug(String toast);

	String getString(@StringRes int resourceId, Object... args);

	Spanned getStringAsHtml(@StringRes int resourceId, Object[] args);

	Drawable getDrawable(@DrawableRes int resourceId);
}
