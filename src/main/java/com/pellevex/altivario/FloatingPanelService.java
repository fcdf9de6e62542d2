/*
 * Shows a floating elevation panel over other apps through the WindowManager. Command 0 builds a
 * panel for the session manager's current session and adds it at the top right. Command 2 removes
 * it. panelView holds the one added panel, so at most one is on screen.
 */
package com.pellevex.altivario;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

public class FloatingPanelService extends Service {
	private FloatingElevationPanel panelView = null;
	private Session session;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {}

	@Override
	public void onDestroy() {}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (intent != null) {
			WindowManager.LayoutParams params;
			switch (intent.getIntExtra("CDE", 0)) {
			case 0:
				// Create a new floating panel and add it to the window
				session = (Session) intent.getSerializableExtra("session");
				// With these flags the panel never takes key focus, and touches outside it go to
				// the windows below.
				params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, 
						WindowManager.LayoutParams.WRAP_CONTENT, 
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
						PixelFormat.OPAQUE);
				params.gravity = Gravity.TOP | Gravity.RIGHT;
				params.setTitle("AltiVario");
				SessionManager sessionManager = new SessionManager(this);
				// A panel already shown is replaced, so panelView is the one command 2 removes.
				if (panelView != null) wm.removeView(panelView);
				panelView = new FloatingElevationPanel(this, 
						sessionManager.findSession(sessionManager.getCurrentSessionId()));
				wm.addView(panelView, params);
				break;
			case 2:
				if (panelView != null) {
					((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(panelView);
				}
				// Cleared so a later command 0 does not try to remove a view that is already gone.
				panelView = null;
				break;
			}
		}
		return Service.START_NOT_STICKY;
	}
}
