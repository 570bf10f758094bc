/*
 * Screen for choosing an IVR language and redeeming a 10-digit recharge pin. Each action builds a
 * query URL from credentials stored in the "MyPrefs" preferences and posts it on a background
 * task. readJSONFeed does the blocking HTTP POST inside doInBackground, and the two AsyncTask
 * subclasses read the JSON "status" on the UI thread to show a toast. The bottom icons switch to
 * other screens, and the back key asks for confirmation before broadcasting an unregister request
 * and leaving.
 */
package com.zenvetix.wizards;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.zenvetix.R;
import com.zenvetix.ui.SipHome;
import com.zenvetix.ui.calllog.CallLogActivity;
import com.zenvetix.utils.Log;
import com.zenvetix.utils.PreferencesProviderWrapper;
import com.zenvetix.utils.contacts.ContactListActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class IvrActivity extends SherlockActivity implements View.OnClickListener{
	private ImageButton save;
	private EditText rechargeEditText;
	private ImageButton okbuttonRecharge;
	private ImageView recents, numpad, contacts, settings;
	private String user="", pass="", phNo;
	private Spinner spinner;
	/**
	 * The "MyPrefs" file, shared by onCreate and every handler below; it holds "Pin", "Pass",
	 * "ServerUrl", "mobile", "lang" and "check".
	 */
	private SharedPreferences preferences;
	private PreferencesProviderWrapper prefProviderWrapper;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ivr);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		this.spinner = (Spinner) findViewById(R.id.spinnerIvr);
		this.save = (ImageButton) findViewById(R.id.buttonSaveIvr);
		this.rechargeEditText=(EditText)findViewById(R.id.editTextRecharge);
		this.okbuttonRecharge=(ImageButton)findViewById(R.id.buttonRecharge);
		
		
		recents = (ImageView) findViewById(R.id.imageViewRecent2);
		numpad = (ImageView)findViewById(R.id.imageViewNumpad2);
		contacts = (ImageView)findViewById(R.id.imageViewContacts2);
		
		recents.setOnClickListener(this);
		numpad.setOnClickListener(this);
		contacts.setOnClickListener(this);
		
		// Keeps the keyboard closed when the screen opens, even though it contains the recharge
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		preferences=getSharedPreferences("MyPrefs", MODE_PRIVATE );
		// Restores the last saved language into the spinner. A missing key defaults to "English"
		// (index 0), and any other unrecognised value leaves the spinner at its default selection.
		String s=preferences.getString("lang", "English");
		if(s.equals("English")){
			spinner.setSelection(0);
		}else if(s.equals("Hindi")){
			spinner.setSelection(1);
		}else if(s.equals("Malayalam")){
			spinner.setSelection(2);
		}
		
		// Recharge is only possible once a 10-digit pin is entered
		okbuttonRecharge.setEnabled(false);
		rechargeEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {
			
				// Exactly 10 characters enables the button and fewer disables it. More than 10
				// matches neither branch, so typing an 11th digit leaves the button enabled.
				if(rechargeEditText.length() == 10){
					okbuttonRecharge.setEnabled(true);
					
					System.out.println("pin");
				}else if (rechargeEditText.length() < 10) {
					okbuttonRecharge.setEnabled(false);
				}
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				
				// The cast requires String spinner items. The chosen text is saved as "lang" so
				// onCreate can reselect it next time, and it is also sent to the server.
				String ivr = (String) spinner.getSelectedItem();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("lang", ivr);
				// commit writes synchronously, so the language is saved locally before the request
				// starts, whatever the server later answers.
				editor.commit();
				
				String user=preferences.getString("Pin",	"");
				String pass=preferences.getString("Pass",	"");
				
				// Every query value is percent-encoded with Uri.encode. The stored "ServerUrl"
				// must end with a slash, because the script name is appended to it directly.
				new ReadJSONFeedTask().execute(preferences.getString("ServerUrl", "http://203.0.113.10/")+"softphoneRequestJson.jsp?actionId=setPreferredLanguage&myPreferredLanguage="+Uri.encode(ivr)+"&subscriberId="+Uri.encode(user)+"&password="+Uri.encode(pass));
				
			}
		});	

		okbuttonRecharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					phNo=preferences.getString("mobile","");
					String user=preferences.getString("Pin",	"");
					String pass=preferences.getString("Pass",	"");
					// The pin is trimmed only here, but spaces count toward the 10-character
					// check, so the pin sent can be shorter than 10 characters.
					String pin=rechargeEditText.getText().toString().trim();
					
					// The subscriber id from "Pin" is sent as both subscriberId and userId.
					new ReadJSONFeedTaskRC().execute(preferences.getString("ServerUrl", "http://203.0.113.10/")+"RechargeUserJson.jsp?actionId=rechargeWithPassword&subscriberId="+Uri.encode(user)+"&pin="+Uri.encode(pin)+"&password="+Uri.encode(pass)+"&userId="+Uri.encode(user));
			}
		});
		
	}
	/**
	 * Blocking network call, so it must run off the main thread, as the tasks below do. It returns
	 * the body joined without line breaks, because readLine drops them. On a non-200 status or an
	 * I/O or protocol error it returns whatever was read so far, often the empty string.
	 */
	public String readJSONFeed(String URL) {

		StringBuilder stringBuilder = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL);
		try {
			HttpResponse response = httpClient.execute(httpPost);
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
		// Runs on both the success and the error path. It shuts down the client created for this
		// single call.
		httpClient.getConnectionManager().shutdown();
		return stringBuilder.toString();
	}

	/**
	 * Handles the setPreferredLanguage reply. Only urls[0] is read, so one URL per execute is
	 * expected.
	 */
	public class ReadJSONFeedTask extends AsyncTask<String, Void, String> {
		public String doInBackground(String... urls) {
			return readJSONFeed(urls[0]);
			
		}
		
		public void onPostExecute(String result) {
			try {
				// An empty or non-JSON result, or one without "status", throws JSONException and
				// shows no toast. A status other than "failure" or "success" also shows nothing.
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
			if(status.equals("failure")){
				Toast.makeText(getApplicationContext(), "Some issue. IVR not changed." , Toast.LENGTH_SHORT).show();
			}else if(status.equals("success")){
				Toast.makeText(getApplicationContext(), "IVR Changed Successful." , Toast.LENGTH_SHORT).show();
			}
				
					
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println(result);
		
		}
	}

	/**
	 * Same flow as ReadJSONFeedTask, applied to the recharge reply with recharge-specific
	 * messages.
	 */
	public class ReadJSONFeedTaskRC extends AsyncTask<String, Void, String> {
		public String doInBackground(String... urls) {
			return readJSONFeed(urls[0]);
			
		}
		
		public void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
			if(status.equals("failure")){
				Toast.makeText(getApplicationContext(), "Recharge Pin is not valid." , Toast.LENGTH_SHORT).show();
			}else if(status.equals("success")){
				Toast.makeText(getApplicationContext(), "Recharge Successful." , Toast.LENGTH_SHORT).show();
			}
				
					
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println(result);
		
		}
	}
	@Override
	public void onClick(View v) {
		// Matches against the ids of the three bottom icons. Each branch opens its screen and
		// finishes this one, so pressing back there does not return here.
		int vId = v.getId();
		if (vId == recents.getId()) {

			Intent intent = new Intent(getApplicationContext(), CallLogActivity.class);
			startActivity(intent);
			finish();
		} else if (vId == numpad.getId()) {

			Intent intent = new Intent(getApplicationContext(), SipHome.class);
			startActivity(intent);
			finish();

		} else if (vId == contacts.getId()) {

			Intent intent = new Intent(getApplicationContext(), ContactListActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		// Only the first back event opens the dialog; repeated events from holding the key go to
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage("Do you want to exit")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	disconnect(true);
	                }
	            }).setNegativeButton(R.string.cancel, null).show();
			// Returning true consumes the back press, so the activity stays open until the user
			// confirms.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	private void disconnect(boolean quit) {
		if (quit) {
			// Quit requested by user
			this.prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", true);
			
			// Broadcasts the unregister action, naming SipHome as the outgoing activity in the
			// extra.
			Intent intent = new Intent("com.zenvetix.service.ACTION_OUTGOING_UNREGISTER");
			intent.putExtra("outgoing_activity", new ComponentName(this, SipHome.class));
			sendBroadcast(intent);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("check", "on");
			edit.commit();
			finish();
		}

	}
}
