/*
 * Supplies a card count, a base elevation and a view for each position.
 */
package com.nu.art.infra.android.ui.widget;

import android.view.View;

public interface CardAdapter {

	static final int MAX_ELEVATION_FACTOR = 8;

	int getCount();

	float getBaseElevation();

	View getViewAt(int position);
}
