/*
 * Declares the one call the SIP service exposes, with a binder that works only in-process. The
 * Stub registers itself under its descriptor, and asInterface hands that same object back, so a
 * call runs directly in the caller's thread.
 */
package com.zenvetix.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the SIP service offers the screens that bind it. The service runs in the app's process, so its binder is the
 * Stub itself.
 */
public interface ISipService extends IInterface {
	void makeCall(String callee, int accountId) throws RemoteException;

	abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.zenvetix.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface returns the Stub only for a binder attached under this
			// descriptor in this process; any other binder yields null.
			return (ISipService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
