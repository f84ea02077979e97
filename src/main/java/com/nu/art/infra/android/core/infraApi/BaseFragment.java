/*
 * Deprecated support Fragment that reports its attach and detach to a hosting BaseActivity and
 * obtains managers through that activity.
 */
package com.nu.art.infra.android.core.infraApi;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

@Deprecated
public class BaseFragment
	extends Fragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(getActivity());

		if (activity instanceof BaseActivity)
			((BaseActivity) activity).onFragmentAttached(this);
	}

	@Override
	public void onDetach() {
		FragmentActivity activity = getActivity();

		if (activity instanceof BaseActivity)
			((BaseActivity) activity).onFragmentDetached(this);

		// The activity is notified before super.onDetach, while getActivity still returns the
		// host.
		super.onDetach();
	}

	protected final <Manager extends BaseManager> Manager getManager(Class<Manager> clazz) {
		// The cast is unchecked, so a host that is not a BaseActivity causes a ClassCastException.
		return ((BaseActivity) getActivity()).getManager(clazz);
	}
}
