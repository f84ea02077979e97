/*
 * Keeps one DataSetObserver registered on whichever adapter is current. A subclass can react to
 * data changes by overriding onDataSetChanged.
 */
package com.nu.art.infra.android.core.ui.viewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

/**
 * Support ViewPager with a hook for adapter data-set changes and its own page listener type.
 */
public class ViewPager
	extends android.support.v4.view.ViewPager {

	public interface OnPageChangeListener
		extends android.support.v4.view.ViewPager.OnPageChangeListener {}

	private PagerAdapter observedAdapter;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataSetChanged();
		}
	};

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called after the adapter notified a data-set change.
	 */
	protected void onDataSetChanged() {}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Unregistering first stops a replaced adapter from still triggering onDataSetChanged
		// after it is gone.
		if (observedAdapter != null)
			observedAdapter.unregisterDataSetObserver(dataSetObserver);

		observedAdapter = adapter;
		super.setAdapter(adapter);
		// Passing null detaches the old adapter and registers nothing, so no callbacks arrive
		// until a new adapter is set.
		if (adapter != null)
			adapter.registerDataSetObserver(dataSetObserver);
	}

	@SuppressWarnings("deprecation")
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Accepts only this class's listener type and forwards it to the deprecated
		// single-listener setter, which replaces any listener set this way before.
		super.setOnPageChangeListener(listener);
	}
}
