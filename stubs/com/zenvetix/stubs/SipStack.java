package com.zenvetix.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native SIP stack, which can't be had here. It keeps the accounts registered with it and the calls
 * it was asked to place (caller account URI, callee URI), and refuses a call from an account it has not registered.
 * It sends no SIP message and places no real call.
 */
public final class SipStack {
	private static final Map<Integer, String> accounts = new HashMap<Integer, String>();
	private static final List<String[]> calls = new ArrayList<String[]>();

	private SipStack() {
	}

	/** Starts the stack afresh, with no accounts and no calls. */
	public static synchronized void init() {
		accounts.clear();
		calls.clear();
	}

	public static synchronized void addAccount(int accountId, String accountUri) {
		accounts.put(accountId, accountUri);
	}

	public static synchronized void removeAllAccounts() {
		accounts.clear();
	}

	public static synchronized boolean hasAccounts() {
		return !accounts.isEmpty();
	}

	public static synchronized void makeCall(int accountId, String calleeUri) {
		String caller = accounts.get(accountId);
		if (caller == null) {
			throw new IllegalStateException("Account " + accountId + " is not registered");
		}
		calls.add(new String[] { caller, calleeUri });
	}

	/** The calls placed since init, oldest first. */
	public static synchronized List<String[]> getCalls() {
		return new ArrayList<String[]>(calls);
	}
}
