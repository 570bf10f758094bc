/*
 * Percent-encodes the user part of a SIP URI.
 */
package com.zenvetix.api;

import android.net.Uri;

public final class SipUri {
	// What RFC 3261 lets a user part hold besides letters and digits
	private static final String USER_ALLOWED = "-_.!~*'()&=+$,;?/";

	private SipUri() {
	}

	/**
	 * Escapes what a SIP URI's user part can't hold.
	 */
	public static String encodeUser(String user) {
		// Letters, digits and these characters pass unchanged and all others are escaped; "+1 555"
		// becomes "+1%20555", and "@" becomes "%40".
		return Uri.encode(user, USER_ALLOWED);
	}
}
