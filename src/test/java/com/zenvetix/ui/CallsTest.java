/*
 * Robolectric tests of the call path from screens to SipStack. An account is saved through the
 * provider or the settings screen, SipService registers it, a tap on a call log row or the call
 * button places a call, and SipStack records that call. SipProfile.ACC_STATE and SipStack are
 * static, so setUp resets both before each test.
 */
package com.zenvetix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.AppStart;
import com.zenvetix.R;
import com.zenvetix.api.ISipService;
import com.zenvetix.api.SipProfile;
import com.zenvetix.service.SipService;
import com.zenvetix.stubs.ProviderServer;
import com.zenvetix.stubs.SipStack;
import com.zenvetix.ui.calllog.CallLogActivity;
import com.zenvetix.wizards.SettingActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		SipProfile.ACC_STATE = false;
		SipStack.init();
	}

	@Test
	public void savedAccountIsRegisteredAndRowTapReachesTheStack() throws Exception {
		// AsyncTasks then run inline on the calling thread, so work that the screens start
		// finishes within idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ProviderServer server = new ProviderServer("1234", "secret");
		server.addSettings("CODE1", "G729", "http://cdr.example.test/", "sip.example.test", 5060, "2.1",
				"http://balance.example.test/");
		app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
				.putString("ProvisioningUrl", server.getUrl() + "getall.ashx?authcode=CODE1").commit();
		ServiceController<SipService> service = AppStart.hostSipService();
		// Hosting the service with no saved account leaves ACC_STATE false.
		assertFalse(SipProfile.ACC_STATE);

		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((EditText) settings.findViewById(R.id.editTextPinEx)).setText("1234");
		((EditText) settings.findViewById(R.id.editTextPassEx)).setText("secret");
		settings.findViewById(R.id.buttonSaveEx).performClick();
		idle();
		server.stop();
		// Saving with the server's PIN and password must leave a registered account, and only
		// SipService's registration pass sets ACC_STATE.
		assertTrue(SipProfile.ACC_STATE);

		Activity callLog = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		idle();
		callLog.findViewById(R.id.calllog3).performClick();
		// The recorded call holds the account's acc_id and the target URI, whose host comes from
		// the provisioned settings.
		assertArrayEquals(new String[] { "<sip:1234@sip.example.test>", "sip:5550103@sip.example.test" },
				lastCall());

		service.destroy();
		// Destroying the service removes the accounts and clears ACC_STATE.
		assertFalse(SipProfile.ACC_STATE);
	}

	@Test
	public void rowTapPlacesNothingWhileInactiveOrForAnEmptyNumber() {
		AppStart.hostSipService();
		Activity callLog = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		idle();
		callLog.findViewById(R.id.calllog1).performClick();
		// With no registered account, the tap only shows the inactive toast.
		assertEquals("Inactive: Cant make call.", ShadowToast.getTextOfLatestToast());

		saveAccount();
		// The restart broadcast reaches the service's receiver, which registers the account just
		// saved.
		app.sendBroadcast(new Intent(SipService.ACTION_SIP_REQUEST_RESTART));
		idle();
		assertTrue(SipProfile.ACC_STATE);
		((TextView) callLog.findViewById(R.id.phno1)).setText("");
		callLog.findViewById(R.id.calllog1).performClick();
		assertTrue(SipStack.getCalls().isEmpty());
	}

	@Test
	public void rowTapBeforeTheServiceBindsPlacesNothingAndTheCallLogUnbindsWhenDestroyed() {
		// Forced true with no service hosted, so nothing answers the bind and neither tap places a
		// call.
		SipProfile.ACC_STATE = true;
		ActivityController<CallLogActivity> callLog = Robolectric.buildActivity(CallLogActivity.class).setup();
		Activity home = Robolectric.buildActivity(SipHome.class).setup().get();
		idle();
		callLog.get().findViewById(R.id.calllog1).performClick();
		home.findViewById(R.id.calllog1).performClick();
		assertTrue(SipStack.getCalls().isEmpty());

		// The call log activity and the fragment inside SipHome each bind once; destroying the
		// call log unbinds only its own connection.
		assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
		callLog.pause().stop().destroy();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void sipHomeShowsTheGivenNumberCallsItAndOpensTheAccount() {
		// Saved before the service is hosted, so onCreate registers it; as the first row it gets
		// id 1, which the account button passes on.
		saveAccount();
		AppStart.hostSipService();
		Intent intent = new Intent(app, SipHome.class).putExtra("num", "5550199");
		Activity home = Robolectric.buildActivity(SipHome.class, intent).setup().get();
		idle();
		assertEquals("5550199", ((EditText) home.findViewById(R.id.digitsText)).getText().toString());

		home.findViewById(R.id.callButton).performClick();
		assertArrayEquals(new String[] { "<sip:1234@sip.example.test>", "sip:5550199@sip.example.test" },
				lastCall());

		home.findViewById(R.id.accountButton).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1L, opened.getLongExtra("id", -1L));
	}

	@Test
	public void callFromAnUnregisteredAccountFailsAsRemoteException() {
		// onBind ignores its intent, and asInterface returns the Stub itself, so makeCall runs
		// directly.
		ISipService service = ISipService.Stub.asInterface(AppStart.hostSipService().get().onBind(null));
		try {
			// No account is saved, so id 1 is unregistered and the stack's failure must arrive as
			// RemoteException.
			service.makeCall("5550101", 1);
			fail("the stack placed a call from an unregistered account");
		} catch (RemoteException expected) {
			assertTrue(SipStack.getCalls().isEmpty());
		}
	}

	private void saveAccount() {
		// id stays -1, so the provider assigns it; SipService strips the "sip:" prefix of reg_uri.
		SipProfile account = new SipProfile();
		account.acc_id = "<sip:1234@sip.example.test>";
		account.reg_uri = "sip:sip.example.test";
		app.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
	}

	private static String[] lastCall() {
		List<String[]> calls = SipStack.getCalls();
		assertFalse("no call placed", calls.isEmpty());
		// The most recent call, as its account and target URI.
		return calls.get(calls.size() - 1);
	}

	private static void idle() {
		// Runs the tasks already due on the main looper without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
