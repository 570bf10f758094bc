/*
 * Lets an activity's window appear over the lock screen by setting FLAG_SHOW_WHEN_LOCKED in
 * initActivity; unlock and lock do nothing here.
 */
package com.zenvetix.utils.keyguard;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class Keyguard5 extends KeyguardWrapper {
	@Override
	public void initActivity(Activity activity) {
		Window wind = activity.getWindow();
		wind.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void unlock() {
	}

	@Override
	public void lock() {
	}
}
