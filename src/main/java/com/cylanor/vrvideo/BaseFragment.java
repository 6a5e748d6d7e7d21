/*
 * Fragment base for pager pages: it records visibility in isVisible and calls lazyLoad each time
 * the page becomes visible to the user.
 */
package com.cylanor.vrvideo;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			// Runs on every switch to visible, not only the first one, so lazyLoad must cope with
			// repeated calls.
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
