package com.nu.art.infra.android.core.implementors;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Every callback is an empty default, so a subclass overrides only the text events it needs.
 */
public abstract class TextWatcherImpl
	implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {}
}
