/*
 * The dial-pad activity. It fills the digits box from the "num" extra, and each click places a
 * call, opens the account settings or switches to another screen. A call is placed only while
 * SipProfile.ACC_STATE is true; otherwise a toast says the account is inactive. The account id
 * comes from the text of textView1.
 */
package com.zenvetix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenvetix.R;
import com.zenvetix.api.SipProfile;
import com.zenvetix.ui.calllog.CallLogActivity;
import com.zenvetix.ui.calllog.CalllogServerFragment;
import com.zenvetix.utils.contacts.ContactListActivity;
import com.zenvetix.wizards.IvrActivity;
import com.zenvetix.wizards.SettingActivity;

/**
 * The dial pad, above the call log rows. Calls go through the call log fragment with the account id that its rows
 * take.
 */
public class SipHome extends SherlockFragmentActivity implements View.OnClickListener {
	private EditText digits;
	private TextView id;
	private ImageView recent, contacts, settings;
	private CalllogServerFragment callLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sip_home);

		digits = (EditText) findViewById(R.id.digitsText);
		// A missing extra gives null, which the EditText shows as empty.
		digits.setText(getIntent().getStringExtra("num"));
		callLog = (CalllogServerFragment) getSupportFragmentManager().findFragmentById(R.id.calllogFragment);
		id = (TextView) findViewById(R.id.textView1);
		recent = (ImageView) findViewById(R.id.imageViewRecent1);
		contacts = (ImageView) findViewById(R.id.imageViewContacts1);
		settings = (ImageView) findViewById(R.id.imageViewSettings1);

		findViewById(R.id.callButton).setOnClickListener(this);
		findViewById(R.id.accountButton).setOnClickListener(this);
		recent.setOnClickListener(this);
		contacts.setOnClickListener(this);
		settings.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.callButton) {
			if (SipProfile.ACC_STATE == true) {
				// textView1 must hold a decimal account id; Long.parseLong throws
				// NumberFormatException on any other text, empty text included.
				callLog.placeCall(digits.getText().toString(), Long.parseLong(id.getText().toString()));
			} else {
				Toast.makeText(getApplicationContext(), "Inactive: Cant make call.", Toast.LENGTH_LONG).show();
			}
		} else if (vId == R.id.accountButton) {
			Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
			// SettingActivity receives the same parsed id under "id", for example 1 for the first
			// saved account.
			intent.putExtra("id", Long.parseLong(id.getText().toString()));
			startActivity(intent);
		} else if (vId == recent.getId()) {
			open(CallLogActivity.class);
		} else if (vId == contacts.getId()) {
			open(ContactListActivity.class);
		} else if (vId == settings.getId()) {
			open(IvrActivity.class);
		}
	}

	/**
	 * Finishes this screen after starting the next one, so the icons swap screens instead of
	 * stacking them; the call and account buttons leave this screen open.
	 */
	private void open(Class<?> screen) {
		startActivity(new Intent(getApplicationContext(), screen));
		finish();
	}
}
