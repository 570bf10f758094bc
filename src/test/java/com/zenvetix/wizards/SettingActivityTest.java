package com.zenvetix.wizards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.zenvetix.R;
import com.zenvetix.api.SipManager;
import com.zenvetix.api.SipProfile;
import com.zenvetix.db.DBProvider;
import com.zenvetix.stubs.ProviderServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	private ProviderServer server;

	@Before
	public void setUp() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = new ProviderServer("1234", "secret");
		server.addSettings("CODE1", "G729", "http://cdr.example.test/", "sip.example.test", 5070, "2.1",
				"http://balance.example.test/");
		provisionWith("CODE1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void opensWithSavedPinAndPasswordAndTogglesShowPassword() {
		prefs.edit().putString("Pin", "1234").putString("Pass", "secret").commit();
		Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		EditText pass = activity.findViewById(R.id.editTextPassEx);
		assertEquals("1234", ((EditText) activity.findViewById(R.id.editTextPinEx)).getText().toString());
		assertEquals("secret", pass.getText().toString());

		activity.findViewById(R.id.checkBox1).performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
		activity.findViewById(R.id.checkBox1).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());
	}

	@Test
	public void saveInsertsNewAccountThenUpdatesIt() {
		Activity first = save(new Intent(app, SettingActivity.class), "1234", "secret");
		assertTrue(first.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		assertEquals("1234", prefs.getString("Pin", null));
		assertEquals("secret", prefs.getString("Pass", null));
		SipProfile saved = SipProfile.getProfileFromDbId(app, 1, DBProvider.ACCOUNT_FULL_PROJECTION);
		assertEquals("<sip:1234@sip.example.test>", saved.acc_id);
		assertEquals("sip:sip.example.test", saved.reg_uri);
		assertArrayEquals(new String[] { "sip:sip.example.test" }, saved.proxies);
		assertEquals("1234", saved.username);
		assertEquals("secret", saved.data);
		assertEquals(1, restartRequests());

		save(new Intent(app, SettingActivity.class).putExtra("id", 1L), "1234", "changed");
		Cursor rows = app.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.close();
		assertEquals("changed", SipProfile.getProfileFromDbId(app, 1, DBProvider.ACCOUNT_FULL_PROJECTION).data);
		assertEquals(1, restartRequests());
	}

	@Test
	public void settingsReplyIsReadIntoSipManagerAndPrefs() {
		Robolectric.buildActivity(SettingActivity.class).setup();
		assertEquals(5070, SipManager.PORT_NUM);
		assertEquals("sip.example.test", SipManager.IP_ADDRESS);
		assertEquals("http://balance.example.test/", SipManager.BALANCE_LINK);
		assertEquals("http://cdr.example.test/", SipManager.CDR_LINK);
		assertEquals(5070, prefs.getInt("Port", 0));
		assertEquals("sip.example.test", prefs.getString("IpAddress", null));
		assertEquals("http://balance.example.test/", prefs.getString("Balance", null));
		assertEquals("http://cdr.example.test/", prefs.getString("Cdr", null));
	}

	@Test
	public void errorReplyShowsInvalidUsernameAndEmptyReplyDoesNothing() {
		provisionWith("WRONG");
		Robolectric.buildActivity(SettingActivity.class).setup();
		assertEquals("Invalid Username", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("IpAddress"));

		ShadowToast.reset();
		prefs.edit().putString("ProvisioningUrl", server.getUrl() + "missing").commit();
		Robolectric.buildActivity(SettingActivity.class).setup();
		assertNull(ShadowToast.getLatestToast());
		assertFalse(prefs.contains("IpAddress"));
	}

	private void provisionWith(String authCode) {
		prefs.edit().putString("ProvisioningUrl", server.getUrl() + "getall.ashx?authcode=" + authCode).commit();
	}

	private Activity save(Intent intent, String pin, String pass) {
		Activity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.editTextPinEx)).setText(pin);
		((EditText) activity.findViewById(R.id.editTextPassEx)).setText(pass);
		activity.findViewById(R.id.buttonSaveEx).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private long restartRequests() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.zenvetix.service.ACTION_SIP_REQUEST_RESTART".equals(i.getAction())).count();
	}
}
