package com.pellevex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maker's promo code server request. No server answers here: execute()
 * answers later on the main thread with a refusal, onResponse(404, "") (status 1, invalid),
 * unless cancel() came first.
 *
 * onResponse sets status from the HTTP status: 0 valid (200), 1 invalid (404), 2 expired
 * (410), 3 exhausted (403), -1 no answer (0 or less), -2 any other answer.
 */
public class PromoCodeRequest {
	protected int status;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pending = null;

	public PromoCodeRequest(Context context, String code) {
	}

	public void execute() {
		pending = new Runnable() {
			@Override
			public void run() {
				pending = null;
				onResponse(404, "");
			}
		};
		handler.post(pending);
	}

	public void cancel() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}

	protected void onResponse(int httpStatus, String responseText) {
		if (httpStatus == 200) {
			status = 0;
		} else if (httpStatus == 404) {
			status = 1;
		} else if (httpStatus == 410) {
			status = 2;
		} else if (httpStatus == 403) {
			status = 3;
		} else if (httpStatus <= 0) {
			status = -1;
		} else {
			status = -2;
		}
	}
}
