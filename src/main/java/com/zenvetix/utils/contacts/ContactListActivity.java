/*
 * Lists every phone entry from the device contacts provider in a filterable list and hands the
 * chosen number to SipHome. onCreate copies all rows into contactList, one map per entry with keys
 * "name" and "phNo", which a SimpleAdapter binds to the row layout. The search field's text feeds
 * the adapter's filter. Tapping a row reads the map back by those keys and starts SipHome with the
 * number. The image buttons switch screens, and Back asks before setting quit flags and
 * broadcasting an unregister request.
 */
package com.zenvetix.utils.contacts;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockActivity;
import com.zenvetix.R;
import com.zenvetix.ui.SipHome;
import com.zenvetix.ui.calllog.CallLogActivity;
import com.zenvetix.utils.PreferencesProviderWrapper;
import com.zenvetix.wizards.IvrActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactListActivity extends SherlockActivity  implements
		AdapterView.OnItemClickListener , View.OnClickListener {

	// creating variables for image buttons and EditText
	ImageView recent, numpad, settings;
	EditText searchView;

	// creating list view
	private ListView listView;
	// creating Arraylist
	ArrayList<HashMap<String, String>> contactList;
	// creating adapter for the list view
	ListAdapter adapter;
	/**
	 * Wraps the app preference provider; disconnect uses it to store the has_been_quit flag.
	 */
	PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * Private "MyPrefs" file; disconnect writes "check" = "on" here when the user quits.
	 */
	SharedPreferences preferences;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		
        prefProviderWrapper = new PreferencesProviderWrapper(this);

		// casting object
		contactList = new ArrayList<HashMap<String, String>>();
		listView = (ListView) findViewById(R.id.list);
		searchView = (EditText) findViewById(R.id.searchView1);
		recent = (ImageView) findViewById(R.id.imageViewRecent3);
		numpad = (ImageView) findViewById(R.id.imageViewNumpad3);
		settings = (ImageView) findViewById(R.id.imageViewSettings3);


		// set item click listerner to list view
		listView.setOnItemClickListener(this);
		// set onclick listerner to buttons
		recent.setOnClickListener(this);
		numpad.setOnClickListener(this);
		settings.setOnClickListener(this);

		// Hides the caret so the field does not look focused while the soft keyboard is kept
		// hidden.
		searchView.setCursorVisible(false);

		// hide keypad
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// getting contact details from device
		Cursor phones = this
				.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						null,
						null, null);
		// iterating over all phone entries
		while (phones.moveToNext()) {
			// getting contact name
			String name = phones
					.getString(phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			// getting phone numbers
			String phoneNumber = phones
					.getString(phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));


			// creating hash map object
			HashMap<String, String> map = new HashMap<String, String>();
			// adding values to hash map object
			map.put("name", name);
			// These keys must match the from-array given to SimpleAdapter and the lookups in
			// onItemClick; a contact with two numbers yields two rows.
			map.put("phNo", phoneNumber);
			// adding hash map object values to array list
			contactList.add(map);

		}
		// The cursor can be closed here because the adapter works from contactList, not from the
		// cursor.
		phones.close();
		// connecting custom row to look by adapter
		adapter = new SimpleAdapter(this, contactList, R.layout.alluser_row,
				new String[] { "name", "phNo" }, new int[] { R.id.tvname, R.id.tvphone });
		listView.setAdapter(adapter);
		// connecting searchview to search it value
		searchView.addTextChangedListener(new TextWatcher() {

			// Each edit re-filters the list; SimpleAdapter's filter keeps rows whose bound values,
			// or a word in them, start with the typed text, and empty text restores all rows.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				((Filterable) adapter).getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	// creating onclick listerner on listview to get all details of and click
	// person
	@Override
	public void onItemClick(AdapterView<?> listview, View v, int position,
			long id) {
		// Each item is one of the maps built in onCreate, so the cast and key lookups depend on
		// that structure.
		HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
		String n = map.get("name");
		String p = map.get("phNo");
		showCallDialog(n, p);
	}

	// opens the dialer with the selected number
	private void showCallDialog(final String name, String phoneNo) {
		// Only spaces are removed, so "555 123 4567" reaches SipHome as "5551234567" while dashes
		// or brackets stay.
		String ph = phoneNo.replace(" ", "");

		Intent in = new Intent(getApplicationContext(), SipHome.class);
		in.putExtra("num", ph);
		startActivity(in);

		// Finishing keeps this list from staying underneath SipHome.
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press (repeat count 0) is consumed and returns true without calling super,
		// so Back only opens the dialog; other keys get default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			new AlertDialog.Builder(this)
					.setTitle(R.string.warning)
					.setMessage("Do you want to exit")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only OK quits; Cancel has a null listener and just dismisses
									// the dialog.
									disconnect(true);
								}
							}).setNegativeButton(R.string.cancel, null).show();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void disconnect(boolean quit) {

		if (quit) {

			prefProviderWrapper.setPreferenceBooleanValue(
					"has_been_quit", true);
			Intent intent = new Intent("com.zenvetix.service.ACTION_OUTGOING_UNREGISTER");
			intent.putExtra("outgoing_activity",
					new ComponentName(this, SipHome.class));
			this.sendBroadcast(intent);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("check", "on");
			editor.commit();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by view id, so they need distinct ids in the layout; clicks from
		// other views do nothing.
		if (v.getId() == recent.getId()) {
			Intent in = new Intent(getApplicationContext(), CallLogActivity.class);
			startActivity(in);
			finish();

		} else if (v.getId() == numpad.getId()) {
			Intent in = new Intent(getApplicationContext(), SipHome.class);
			startActivity(in);
			finish();

		} else if (v.getId() == settings.getId()) {
			Intent in = new Intent(getApplicationContext(), IvrActivity.class);
			startActivity(in);
			finish();
		}

	}

}
