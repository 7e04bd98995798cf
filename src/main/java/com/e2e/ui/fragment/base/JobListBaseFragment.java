/*
 * Lets two job lists share one host's activity results. Each list can get its own request code,
 * and a result carrying another list's code is dropped before the base class handles it.
 */
package com.e2e.ui.fragment.base;

import android.content.Intent;

/**
 * Job list of the In-Tray. The request id is the request code of the Jobs screen started from
 * this list; a result of another request is not for this list (InTrayFragment forwards results to
 * both of its job lists).
 */
public abstract class JobListBaseFragment extends ListBaseFragment {

	private int requestId = -1;

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	@Override
	protected int getRequestCode() {
		// -1 means no code was set, so the group position is used. For example, setRequestId(7)
		// makes both starting Jobs and accepting its result use 7.
		return requestId != -1 ? requestId : super.getRequestCode();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == getRequestCode()) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
