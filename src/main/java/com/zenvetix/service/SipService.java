/*
 * An Android service that owns SIP stack setup. onCreate initializes SipStack and registers every
 * saved account, a non-exported receiver repeats the registration on ACTION_SIP_REQUEST_RESTART,
 * and onDestroy removes the accounts. Bound clients get an in-process ISipService whose makeCall
 * looks up the account's server in the provider. ACC_STATE records whether the stack holds any
 * account after each pass.
 */
package com.zenvetix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenvetix.api.ISipService;
import com.zenvetix.api.SipProfile;
import com.zenvetix.db.DBProvider;
import com.zenvetix.stubs.SipStack;

/**
 * Registers the saved accounts with the SIP stack, again on each restart request, and places the calls that the
 * bound screens ask for.
 */
public class SipService extends Service {
	public static final String ACTION_SIP_REQUEST_RESTART = "com.zenvetix.service.ACTION_SIP_REQUEST_RESTART";

	private final BroadcastReceiver restartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			registerAccounts();
		}
	};

	private final ISipService.Stub binder = new ISipService.Stub() {
		@Override
		public void makeCall(String callee, int accountId) throws RemoteException {
			SipProfile account = SipProfile.getProfileFromDbId(SipService.this, accountId,
					DBProvider.ACCOUNT_FULL_PROJECTION);
			// Strips a leading "sip:", so reg_uri "sip:host" with callee "5550103" gives
			// "sip:5550103@host"; an unknown id yields a profile with no reg_uri, so the host is
			// empty.
			String server = account.reg_uri == null ? "" : account.reg_uri.replaceFirst("^sip:", "");
			try {
				SipStack.makeCall(accountId, "sip:" + callee + "@" + server);
			} catch (IllegalStateException e) {
				// The stack's IllegalStateException surfaces as RemoteException, the only checked
				// failure the interface declares.
				throw new RemoteException(e.getMessage());
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		SipStack.init();
		registerAccounts();
		// Registered after the first pass and not exported, so only this app's own broadcasts
		// trigger registration again.
		registerReceiver(restartReceiver, new IntentFilter(ACTION_SIP_REQUEST_RESTART), RECEIVER_NOT_EXPORTED);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Unregistered first, so a late restart broadcast can't add accounts back after they are
		// removed.
		unregisterReceiver(restartReceiver);
		SipStack.removeAllAccounts();
		SipProfile.ACC_STATE = false;
		super.onDestroy();
	}

	private void registerAccounts() {
		// Cleared first, so each pass leaves in the stack only the rows saved now.
		SipStack.removeAllAccounts();
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION,
				null, null, null);
		try {
			while (c.moveToNext()) {
				SipProfile account = new SipProfile(c);
				SipStack.addAccount((int) account.id, account.acc_id);
			}
		} finally {
			c.close();
		}
		SipProfile.ACC_STATE = SipStack.hasAccounts();
	}
}
