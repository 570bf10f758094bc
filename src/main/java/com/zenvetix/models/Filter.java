/*
 * Holds the account id of an outgoing filter and turns it into the values inserted at
 * SipManager.FILTER_URI.
 */
package com.zenvetix.models;

import android.content.ContentValues;

/**
 * An outgoing filter of an account, as the accounts provider stores it.
 */
public class Filter {
	public int account;

	public ContentValues getDbContentValues() {
		ContentValues args = new ContentValues();
		args.put("account", account);
		return args;
	}
}
