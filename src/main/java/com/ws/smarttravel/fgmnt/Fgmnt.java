package com.ws.smarttravel.fgmnt;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ws.smarttravel.activity.LoginActivity;
import com.ws.smarttravel.activity.WSAplication;

/**
 * Base of the app's fragments: tags for requests and logs, and a login check.
 */
public class Fgmnt extends Fragment {
	protected final String TAG = getClass().getSimpleName();
	protected final String REQUEST_TAG = getClass().getName();

	/** True with a stored user; otherwise opens LoginActivity and returns false. */
	protected boolean isLoggedIn() {
		if (WSAplication.getInstance().getCurrentUser() != null)
			return true;
		startActivity(new Intent(getActivity(), LoginActivity.class));
		return false;
	}
}
