/*
 * Lets the user enter a PIN and password, keeps them in the "MyPrefs" shared preferences, and
 * turns them into a SIP account that is inserted or updated through the content resolver. On
 * creation it loads the account whose database id came in the launching intent, resolves a wizard
 * from the intent's "wizard" extra, fills the fields from stored preferences and starts a
 * background POST to the stored provisioning URL. The reply sets the static server address, port
 * and links on SipManager and in preferences. buildAccount later reads SipManager.IP_ADDRESS, so
 * the account's addresses depend on that download having finished before the user saves.
 */
package com.zenvetix.wizards;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenvetix.R;
import com.zenvetix.api.SipManager;
import com.zenvetix.api.SipProfile;
import com.zenvetix.api.SipUri;
import com.zenvetix.db.DBProvider;
import com.zenvetix.models.Filter;
import com.zenvetix.ui.SipHome;
import com.zenvetix.utils.Log;
import com.zenvetix.utils.PreferencesWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class SettingActivity extends SherlockFragmentActivity {
	private String wizardId = "";
	private WizardIface wizard = null;
	private SharedPreferences preferences;
	protected SipProfile account = null;
	private CheckBox showPass;
	private EditText pinEx;
	private EditText passEx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ex);

		preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);

		pinEx = (EditText) findViewById(R.id.editTextPinEx);
		passEx = (EditText) findViewById(R.id.editTextPassEx);

		Intent it = getIntent();
		// Defaults to -1 when the extra is missing; saveAccount inserts a new row whenever
		// account.id is -1 and updates otherwise.
		long acc_id = it.getLongExtra("id", -1L);
		setWizardId(it.getStringExtra("wizard"));

		account = SipProfile.getProfileFromDbId(this, acc_id, DBProvider.ACCOUNT_FULL_PROJECTION);

		fillLayout(account);
		// This makes http calls and getting the values
		new ReadJSONFeedTask()
				.execute(preferences.getString("ProvisioningUrl", "https://provisioning.example/getall.ashx?authcode=YOUR_AUTH_CODE"));
		onCheckBox();
	}

	/**
	 * Click handler that stores the trimmed PIN and password so fillLayout can restore them next
	 * time, then builds, saves and closes the account screen.
	 */
	public void saveAcc(View v) {
		String pin = pinEx.getText().toString().trim();
		String pass = passEx.getText().toString().trim();

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Pin", pin);
		editor.putString("Pass", pass);
		editor.commit();
		saveAndFinish();
	}

	public void onCheckBox() {
		showPass = (CheckBox) findViewById(R.id.checkBox1);
		showPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Is the view now checked?
				if (((CheckBox) v).isChecked()) {
					// The cursor is moved to the end after each input type change so the user
					// keeps typing after the existing text.
					passEx.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passEx.setSelection(passEx.length());
				}// Check if checkbox is not checked
				else if (!((CheckBox) v).isChecked()) {
					passEx.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passEx.setSelection(passEx.length());
				}
			}
		});
	}

	/**
	 * Resolves and instantiates the wizard class for the id, falling back to "EXPERT" when the id
	 * is null, has no registered class, or cannot be instantiated. Returns true only once both
	 * wizard and wizardId are set.
	 */
	private boolean setWizardId(String wId) {
		// if the wizard id is null then try to set it with default one
		if (wId == null) {
			return setWizardId("EXPERT");
		}

		// otherwise try to get the wizard class back
		WizardUtils.WizardInfo wizardInfo = WizardUtils.getWizardClass(wId);
		if (wizardInfo == null) {
			if (!wizardId.equals("EXPERT")) {
				return setWizardId("EXPERT");
			}
			return false;
		}

		// And instantiate it
		try {
			wizard = (WizardIface) wizardInfo.classObject.newInstance();
		} catch (IllegalAccessException e) {
			if (!wizardId.equals("EXPERT")) {
				return setWizardId("EXPERT");
			}
			return false;
		} catch (InstantiationException e) {
			if (!wizardId.equals("EXPERT")) {
				return setWizardId("EXPERT");
			}
			return false;
		}

		// wizardId changes only after instantiation has succeeded, so the fallback checks above
		// still see the previous id.
		wizardId = wId;
		if (getSupportActionBar() != null) {
			getSupportActionBar().setIcon(WizardUtils.getWizardIconRes(wizardId));
		}
		return true;
	}

	public void fillLayout(SipProfile account) {
		String accId = account.reg_uri;
		if (accId != null) {
			accId.replaceFirst("sip:", "");
		}

		// The fields are prefilled from preferences, not from the loaded profile, so they are
		// empty until saveAcc has run once.
		String pin = preferences.getString("Pin", "");
		String pass = preferences.getString("Pass", "");

		pinEx.setText(pin);
		passEx.setText(pass);
	}

	public void saveAndFinish() {
		saveAccount();
		Intent it = getIntent();
		setResult(RESULT_OK, it);
		finish();
	}

	public void saveAccount() {
		saveAccount("BASIC");
	}

	/**
	 * Builds the profile from the fields, tags it with the given wizard id and inserts or updates
	 * it; the wizard's default parameters are written to preferences on both paths. The public
	 * overload always passes "BASIC", while the wizard resolved in onCreate supplies the defaults,
	 * filters and restart flag.
	 */
	private void saveAccount(String wizardId) {
		boolean needRestart = false;
		PreferencesWrapper prefWrapper = new PreferencesWrapper(getApplicationContext());

		account = buildAccount(account);
		account.wizard = wizardId;
		if (account.id == -1L) {
			// This account does not exists yet
			prefWrapper.startEditing();
			wizard.setDefaultParams(prefWrapper);
			prefWrapper.endEditing();

			applyNewAccountDefault(account);
			Uri uri_result = getContentResolver()
					.insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
			// The new row id must be known before the filters are inserted, because each filter is
			// linked to account.id.
			account.id = ContentUris.parseId(uri_result);

			// After insert, add filters for this wizard
			List<Filter> filters = wizard.getDefaultFilters(account);
			if (filters != null) {
				for (Filter filter : filters) {
					filter.account = (int) account.id;
					getContentResolver().insert(SipManager.FILTER_URI, filter.getDbContentValues());
				}
			}
			// Only a newly inserted account can request a stack restart; the update path leaves
			// needRestart false.
			needRestart = wizard.needRestart();
		} else {
			// Updating account
			prefWrapper.startEditing();
			wizard.setDefaultParams(prefWrapper);
			prefWrapper.endEditing();

			// Update the account
			getContentResolver().update(
					ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
					account.getDbContentValues(), null, null);
		}

		// Ask for a restart of the sip stack if the wizard needs it
		if (needRestart) {
			Intent it = new Intent("com.zenvetix.service.ACTION_SIP_REQUEST_RESTART");
			sendBroadcast(it);
		}

	}

	/**
	 * An instance id is generated only when RFC 5626 is enabled and none is set yet, and is
	 * wrapped as "<urn:uuid:...>".
	 */
	private void applyNewAccountDefault(SipProfile account) {
		if (account.use_rfc5626 && TextUtils.isEmpty(account.rfc5626_instance_id)) {
			// Generate instance id
			String autoInstanceId = UUID.randomUUID().toString();
			account.rfc5626_instance_id = "<urn:uuid:" + autoInstanceId + ">";
		}
	}

	public SipProfile buildAccount(SipProfile account) {
		SipManager.USERNAME = pinEx.getText().toString().trim();
		account.acc_id = "<sip:" +
				SipUri.encodeUser(SipManager.USERNAME) + "@" +
				SipManager.IP_ADDRESS + ">";

		String regUri = "sip:" + SipManager.IP_ADDRESS;

		account.reg_uri = regUri;
		account.proxies = new String[] {
				regUri
		};
		account.realm = "*";
		account.username = SipManager.USERNAME;
		account.data = passEx.getText().toString();
		account.scheme = "Digest";
		account.datatype = 0;

		account.transport = 1;
		return account;
	}

	/**
	 * Broadcasts an outgoing unregister request naming SipHome as the outgoing activity; the
	 * screen is closed only when quit is true.
	 */
	public void disconnect(boolean quit) {

		Intent it = new Intent("com.zenvetix.service.ACTION_OUTGOING_UNREGISTER");
		it.putExtra("outgoing_activity",
				new ComponentName(SettingActivity.this, SipHome.class));
		sendBroadcast(it);

		if (quit) {
			finish();
		}

	}

	// ************************************************************************
	// Is Responsible to call the url and download the file, this function is
	// called from inside an async task
	// ************************************************************************
	public String readJSONFeed(String URL) {
		// Lines are joined without separators, and only a 200 status adds text. Other statuses or
		// an exception yield "" or whatever was read before the failure, and onPostExecute treats
		// "" as nothing downloaded.
		StringBuilder stringBuilder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL);

		try {
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				reader.close();
			} else {

				Log.e("JSON", "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on every path because both exception types are caught above.
		client.getConnectionManager().shutdown();
		return stringBuilder.toString();
	}

	///////////////////////////////////
	//////// Async Task Handler ///////
	///////////////////////////////////
	public class ReadJSONFeedTask extends AsyncTask<String, Void, String> {
		// this method is run inside another thread
		@Override
		public String doInBackground(String... urls) {
			// Only the first URL passed to execute is used.
			return readJSONFeed(urls[0]);
		}

		// this method is run by the main thread, and is ran when
		// the above method is finished
		@Override
		public void onPostExecute(String result) {

			// Nothing was downloaded
			if (result.length() == 0) {
				return;
			}

			// A reply whose text between the first and second '>' is exactly "<error" is reported
			// as an invalid username, and no settings change.
			if (result.split(">")[1].equals("<error")) {

				Toast.makeText(getBaseContext(), "Invalid Username", Toast.LENGTH_SHORT).show();
			}

			else {

				// Flatten the settings XML into '#'-separated fields
				result = result.replace("<settings>", "");
				// Each listed opening tag, and also the closing blink tag, becomes a '#'
				// separator, so values are taken purely by position: index 2 is the CDR link, 3
				// the server address, 4 the port and 6 the balance link.
				result = result.replace("<audiocodec1>", "#");
				result = result.replace("</audiocodec1>", "");
				result = result.replace("<encryptionserver>", "#");
				result = result.replace("</encryptionserver>", "");
				result = result.replace("<port>", "#");
				result = result.replace("</port>", "");
				result = result.replace("<dialerversion>", "#");
				result = result.replace("<blink>", "#");
				result = result.replace("</blink>", "#");
				result = result.replace("<clink>", "#");
				result = result.replace("</clink>", "");

				String[] parts = result.split("#");
				// Integer.parseInt throws NumberFormatException if this field is not a whole
				// number.
				SipManager.PORT_NUM = Integer.parseInt(parts[4].trim());
				SipManager.IP_ADDRESS = parts[3].trim();

				SipManager.BALANCE_LINK = parts[6].trim();
				SipManager.CDR_LINK = parts[2].trim();

				// The statics above serve buildAccount in this session; the same values are also
				// persisted here.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("Port", Integer.parseInt(parts[4].trim()));
				editor.putString("IpAddress", parts[3].trim());

				editor.putString("Balance", parts[6].trim());

				editor.putString("Cdr", parts[2].trim());

				editor.commit();

			}

		}

	}

}
