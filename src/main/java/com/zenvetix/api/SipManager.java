/*
 * Static fields that screens write and read directly, plus the content URI under which DBProvider
 * inserts outgoing filters.
 */
package com.zenvetix.api;

import android.net.Uri;

import com.zenvetix.db.DBProvider;

/**
 * The provider's settings as the account settings screen last read them, and the outgoing filters' URI.
 */
public final class SipManager {
	public static final Uri FILTER_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/outgoing_filters");

	public static String USERNAME = "";
	public static String IP_ADDRESS = "";
	/**
	 * 5060 is the standard SIP port, kept until settings assign another.
	 */
	public static int PORT_NUM = 5060;
	public static String BALANCE_LINK = "";
	public static String CDR_LINK = "";

	private SipManager() {
	}
}
