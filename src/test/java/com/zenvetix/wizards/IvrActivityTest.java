package com.zenvetix.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenvetix.R;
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
public class IvrActivityTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	private ProviderServer server;

	@Before
	public void setUp() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = new ProviderServer("1234", "secret");
		prefs.edit().putString("ServerUrl", server.getUrl()).putString("Pin", "1234").putString("Pass", "secret")
				.commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void opensOnTheStoredLanguage() {
		prefs.edit().putString("lang", "Malayalam").commit();
		Activity activity = Robolectric.buildActivity(IvrActivity.class).setup().get();
		assertEquals(2, ((Spinner) activity.findViewById(R.id.spinnerIvr)).getSelectedItemPosition());
	}

	@Test
	public void saveSendsTheLanguageWithTheSavedPinAndPass() {
		Activity activity = Robolectric.buildActivity(IvrActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.spinnerIvr)).setSelection(1);
		click(activity, R.id.buttonSaveIvr);
		assertEquals("IVR Changed Successful.", ShadowToast.getTextOfLatestToast());
		assertEquals("Hindi", prefs.getString("lang", null));

		prefs.edit().putString("Pass", "wrong").commit();
		click(activity, R.id.buttonSaveIvr);
		assertEquals("Some issue. IVR not changed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rechargeIsEnabledAtTenCharactersAndPaidOnlyWhenBillingAccepts() {
		Activity activity = Robolectric.buildActivity(IvrActivity.class).setup().get();
		EditText pin = activity.findViewById(R.id.editTextRecharge);
		pin.setText("123456789");
		assertFalse(activity.findViewById(R.id.buttonRecharge).isEnabled());
		pin.setText("1234567890");
		assertTrue(activity.findViewById(R.id.buttonRecharge).isEnabled());

		click(activity, R.id.buttonRecharge);
		assertEquals("Recharge Pin is not valid.", ShadowToast.getTextOfLatestToast());
		server.acceptRecharge(true);
		click(activity, R.id.buttonRecharge);
		assertEquals("Recharge Successful.", ShadowToast.getTextOfLatestToast());
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
