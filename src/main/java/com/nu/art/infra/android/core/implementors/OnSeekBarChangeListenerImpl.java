/*
 * Gives empty bodies to all three SeekBar.OnSeekBarChangeListener callbacks, so a subclass
 * overrides only the seek bar events it needs.
 */
package com.nu.art.infra.android.core.implementors;

import android.widget.SeekBar;

public abstract class OnSeekBarChangeListenerImpl
	implements SeekBar.OnSeekBarChangeListener {

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
