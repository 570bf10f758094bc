/*
 * Robolectric tests of navigation between screens: the splash timer, contact search that hands a
 * number to SipHome, the footer icons, and the exit dialog on Back. Every screen switch is checked
 * with assertOpened, which also requires the old screen to be finishing. Screens that query the
 * device's contacts are built only after contacts() installs a cursor for the phone URI.
 */
package com.zenvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvetix.ui.SipHome;
import com.zenvetix.ui.calllog.CallLogActivity;
import com.zenvetix.utils.contacts.ContactListActivity;
import com.zenvetix.wizards.IvrActivity;
import com.zenvetix.wizards.SplashScreen;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * The broadcast expected when the splash is destroyed and when a screen is exited; its extra
	 * names SipHome.
	 */
	private static final String UNREGISTER = "com.zenvetix.service.ACTION_OUTGOING_UNREGISTER";
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void splashOpensSipHomeAfterItsTime() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// Setting up the splash stores "on" under "check" in MyPrefs.
		assertEquals("on", app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("check", null));
		// Nothing has opened at 3.4 seconds and SipHome opens 100 ms later, which pins the delay
		// between 3.4 and 3.5 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertOpened(splash.get(), SipHome.class);

		splash.destroy();
		assertUnregisterSent();

		ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
		// A splash left before its delay ends must never open SipHome, even after four seconds.
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void contactsAreListedFilteredAndOpenSipHomeWithTheNumber() {
		// Numbers are given with spaces, and the expected extra below has them removed: "+1 555
		// 0100" becomes "+15550100".
		contacts("Alice Smith", "+1 555 0100", "Bob Jones", "+1 555 0111");
		Activity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list);
		assertEquals(2, list.getCount());

		((EditText) activity.findViewById(R.id.searchView1)).setText("Ali");
		// Filtering finishes asynchronously, so the loop idles 20 ms at a time, up to 2 seconds,
		// until one row remains.
		for (int i = 0; i < 100 && list.getCount() != 1; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals(1, list.getCount());

		shadowOf(list).performItemClick(0);
		assertEquals("+15550100", assertOpened(activity, SipHome.class).getStringExtra("num"));
	}

	@Test
	public void iconsOpenTheirScreens() {
		// Each icon is checked on a fresh activity, since a click finishes the screen.
		assertIconOpens(CallLogActivity.class, R.id.imageViewNumpad1, SipHome.class);
		assertIconOpens(CallLogActivity.class, R.id.imageViewContacts1, ContactListActivity.class);
		assertIconOpens(CallLogActivity.class, R.id.imageViewSettings1, IvrActivity.class);
		assertIconOpens(IvrActivity.class, R.id.imageViewRecent2, CallLogActivity.class);
		assertIconOpens(IvrActivity.class, R.id.imageViewNumpad2, SipHome.class);
		assertIconOpens(IvrActivity.class, R.id.imageViewContacts2, ContactListActivity.class);
		assertIconOpens(ContactListActivity.class, R.id.imageViewRecent3, CallLogActivity.class);
		assertIconOpens(ContactListActivity.class, R.id.imageViewNumpad3, SipHome.class);
		assertIconOpens(ContactListActivity.class, R.id.imageViewSettings3, IvrActivity.class);
		assertIconOpens(SipHome.class, R.id.imageViewRecent1, CallLogActivity.class);
		assertIconOpens(SipHome.class, R.id.imageViewContacts1, ContactListActivity.class);
		assertIconOpens(SipHome.class, R.id.imageViewSettings1, IvrActivity.class);
	}

	@Test
	public void backAsksToExitAndOkQuitsWhileCancelStays() {
		for (Class<? extends Activity> screen : List.of(CallLogActivity.class, IvrActivity.class,
				ContactListActivity.class)) {
			// An empty contacts cursor is installed before each screen is built, since
			// ContactListActivity queries it.
			contacts();
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// Cancel must leave the screen running, and OK below must finish it.
			pressBack(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(activity.isFinishing());

			AlertDialog dialog = pressBack(activity);
			assertEquals("Do you want to exit", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.getSimpleName(), activity.isFinishing());
			// Quitting stores has_been_quit in the default preferences and "on" under "check" in
			// MyPrefs.
			assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("has_been_quit", false));
			assertEquals("on", app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("check", null));
			assertUnregisterSent();
			// Preferences and broadcasts are cleared, so the next screen's assertions can't pass
			// on what this screen left behind.
			PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
			shadowOf(app).clearBroadcastIntents();
		}
	}

	private static AlertDialog pressBack(Activity activity) {
		// onKeyDown must report Back as consumed; the dialog it shows is the latest one
		// Robolectric recorded.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void assertIconOpens(Class<? extends Activity> screen, int icon, Class<? extends Activity> target) {
		contacts();
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		activity.findViewById(icon).performClick();
		assertOpened(activity, target);
	}

	private static Intent assertOpened(Activity from, Class<? extends Activity> target) {
		Intent opened = shadowOf(from).getNextStartedActivity();
		// Compares class names, so the target must be the exact activity class, not a subclass.
		assertEquals(target.getName(), opened.getComponent().getClassName());
		assertTrue(from.isFinishing());
		return opened;
	}

	private void assertUnregisterSent() {
		// Passes on any matching broadcast, whatever the order or the other broadcasts sent.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> UNREGISTER.equals(i.getAction())
				&& new ComponentName(app, SipHome.class).equals(i.getParcelableExtra("outgoing_activity"))));
	}

	/** Serves the device's contacts, as the host does: name and number pairs. */
	private void contacts(String... nameAndNumber) {
		// Integer division drops a trailing unpaired argument, and no arguments give an empty
		// cursor.
		Object[][] rows = new Object[nameAndNumber.length / 2][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new Object[] { nameAndNumber[2 * i], nameAndNumber[2 * i + 1] };
		}
		RoboCursor phones = new RoboCursor();
		phones.setColumnNames(List.of(Phone.DISPLAY_NAME, Phone.NUMBER));
		phones.setResults(rows);
		// Only queries on Phone.CONTENT_URI get this cursor.
		shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, phones);
	}
}
