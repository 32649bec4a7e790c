package com.ws.smarttravel.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue; requests carry the tag of the screen that cancels them.
 */
public class VolleyManager {
	private static VolleyManager instance;
	private RequestQueue queue;

	public static synchronized VolleyManager getInstance() {
		if (instance == null) {
			instance = new VolleyManager();
		}
		return instance;
	}

	public void init(Context context) {
		queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public void addRequest(Request<?> request, String tag) {
		request.setTag(tag);
		queue.add(request);
	}

	public void cancelAll(String tag) {
		queue.cancelAll(tag);
	}
}
