/*
 * Abstract hooks that prepare an activity for the lock screen and unlock or relock it.
 */
package com.zenvetix.utils.keyguard;

import android.app.Activity;

/**
 * How an activity shows over the lock screen.
 */
public abstract class KeyguardWrapper {
	public abstract void initActivity(Activity activity);

	public abstract void unlock();

	public abstract void lock();
}
