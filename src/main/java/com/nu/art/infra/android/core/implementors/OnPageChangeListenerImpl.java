/*
 * Adapter for ViewPager.OnPageChangeListener in which all three callbacks do nothing, so an
 * abstract or anonymous subclass overrides only the page events it handles.
 */
package com.nu.art.infra.android.core.implementors;

import com.nu.art.infra.android.core.ui.viewPager.ViewPager;

public abstract class OnPageChangeListenerImpl
	implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//Do Nothing
	}

	@Override
	public void onPageSelected(int position) {
		//Do Nothing
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		//Do Nothing
	}
}
