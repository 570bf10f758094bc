/*
 * Implements ContactBadgeContract by wrapping the platform QuickContactBadge, which is built with
 * the same attributes and style, and by forwarding contact URIs to it.
 */
package com.zenvetix.widgets.contactbadge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The contact badge on Android's own QuickContactBadge.
 */
public class ContactBadge5 extends ContactBadgeContract {
	/**
	 * Fully qualified because this package declares its own QuickContactBadge.
	 */
	private final android.widget.QuickContactBadge badge;

	public ContactBadge5(Context context, AttributeSet attrs, int defStyle, QuickContactBadge topBadge) {
		super(context, attrs, defStyle, topBadge);
		// The platform badge is an ImageView, so getImageView can return it as is.
		badge = new android.widget.QuickContactBadge(context, attrs, defStyle);
	}

	@Override
	public ImageView getImageView() {
		return badge;
	}

	@Override
	public void assignContactUri(Uri uri) {
		badge.assignContactUri(uri);
	}
}
