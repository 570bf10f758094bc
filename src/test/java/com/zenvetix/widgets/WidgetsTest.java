package com.zenvetix.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;

import com.zenvetix.utils.keyguard.Keyguard5;
import com.zenvetix.widgets.contactbadge.QuickContactBadge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	public void keyguard5LetsTheWindowShowOverTheLockScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		new Keyguard5().initActivity(activity);
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
	}

	@Test
	public void contactBadgeShowsAndroidsBadgeWhichOpensTheContact() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QuickContactBadge badge = new QuickContactBadge(activity, null);
		View image = badge.getChildAt(0);
		assertTrue(image instanceof android.widget.QuickContactBadge);
		assertEquals(View.VISIBLE, image.getVisibility());

		Uri contact = ContactsContract.Contacts.getLookupUri(7, "7i");
		badge.assignContactUri(contact);
		image.performClick();
		assertEquals(contact, shadowOf(activity).getNextStartedActivity().getData());
	}
}
