/*
 * Maps one row of DBProvider's accounts table to public fields and back. The Cursor constructor
 * reads a row, getDbContentValues writes one, and getProfileFromDbId combines a by-id query with
 * the constructor. SipService writes the static ACC_STATE, and screens read it before they place
 * calls.
 */
package com.zenvetix.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvetix.db.DBProvider;

/**
 * A SIP account as the accounts provider stores it; the columns are named after the fields.
 */
public class SipProfile {
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/accounts");
	/**
	 * The trailing slash makes ContentUris.withAppendedId yield accounts/<id>, which DBProvider
	 * matches as a single account.
	 */
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + DBProvider.AUTHORITY + "/accounts/");

	/** True while the SIP service has an account registered. */
	public static boolean ACC_STATE = false;

	/**
	 * -1 marks a profile not yet stored; getDbContentValues then leaves id out so that SQLite
	 * assigns one.
	 */
	public long id = -1L;
	public String acc_id;
	public String reg_uri;
	public String[] proxies;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public int transport;
	public String wizard;
	public boolean use_rfc5626 = true;
	public String rfc5626_instance_id;

	public SipProfile() {
	}

	/**
	 * Reads the current row of a cursor made with DBProvider.ACCOUNT_FULL_PROJECTION.
	 */
	public SipProfile(Cursor c) {
		// Every column is looked up with getColumnIndexOrThrow, so a cursor that lacks any of
		// these columns throws IllegalArgumentException.
		id = c.getLong(c.getColumnIndexOrThrow("id"));
		acc_id = c.getString(c.getColumnIndexOrThrow("acc_id"));
		reg_uri = c.getString(c.getColumnIndexOrThrow("reg_uri"));
		String proxy = c.getString(c.getColumnIndexOrThrow("proxy"));
		// TextUtils.split takes a regular expression, hence the escaped pipe; "a|b" gives {"a",
		// "b"}, and an empty string gives an empty array.
		proxies = proxy == null ? null : TextUtils.split(proxy, "\\|");
		realm = c.getString(c.getColumnIndexOrThrow("realm"));
		username = c.getString(c.getColumnIndexOrThrow("username"));
		data = c.getString(c.getColumnIndexOrThrow("data"));
		scheme = c.getString(c.getColumnIndexOrThrow("scheme"));
		datatype = c.getInt(c.getColumnIndexOrThrow("datatype"));
		transport = c.getInt(c.getColumnIndexOrThrow("transport"));
		wizard = c.getString(c.getColumnIndexOrThrow("wizard"));
		use_rfc5626 = c.getInt(c.getColumnIndexOrThrow("use_rfc5626")) != 0;
		rfc5626_instance_id = c.getString(c.getColumnIndexOrThrow("rfc5626_instance_id"));
	}

	/**
	 * The saved account with this row id, or a new profile (id -1) when there is none.
	 */
	public static SipProfile getProfileFromDbId(Context ctxt, long profileId, String[] projection) {
		// The projection must hold every column the constructor reads, as ACCOUNT_FULL_PROJECTION
		// does.
		Cursor c = ctxt.getContentResolver().query(
				ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, profileId), projection, null, null, null);
		try {
			if (c != null && c.moveToFirst()) {
				return new SipProfile(c);
			}
		} finally {
			// Closed in finally, so the cursor is released even when the constructor throws.
			if (c != null) {
				c.close();
			}
		}
		return new SipProfile();
	}

	public ContentValues getDbContentValues() {
		ContentValues args = new ContentValues();
		if (id != -1L) {
			args.put("id", id);
		}
		args.put("acc_id", acc_id);
		args.put("reg_uri", reg_uri);
		// Joined with the same separator the constructor splits on, so {"a", "b"} round-trips
		// through "a|b".
		args.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
		args.put("realm", realm);
		args.put("username", username);
		args.put("data", data);
		args.put("scheme", scheme);
		args.put("datatype", datatype);
		args.put("transport", transport);
		args.put("wizard", wizard);
		args.put("use_rfc5626", use_rfc5626 ? 1 : 0);
		args.put("rfc5626_instance_id", rfc5626_instance_id);
		return args;
	}
}
