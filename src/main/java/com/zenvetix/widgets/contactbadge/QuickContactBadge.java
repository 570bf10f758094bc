/*
 * A FrameLayout that creates a ContactBadge5, fills itself with that badge's image view and
 * forwards assignContactUri to it.
 */
package com.zenvetix.widgets.contactbadge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A contact's picture that opens the contact when tapped.
 */
public class QuickContactBadge extends FrameLayout {
	private final ContactBadgeContract badge;

	public QuickContactBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Style 0 means no default style attribute, and this layout passes itself as the top
		// badge.
		badge = new ContactBadge5(context, attrs, 0, this);
		addView(badge.getImageView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void assignContactUri(Uri uri) {
		badge.assignContactUri(uri);
	}
}
