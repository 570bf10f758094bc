/*
 * Shows up to ten call-log rows and places a SIP call when a row is tapped, using a remote SIP
 * service bound in onResume. A tap calls only while the static SipProfile.ACC_STATE flag is true,
 * and it dials with the account id read from the id view. The bottom icons and the back-key exit
 * dialog leave the screen. Each of them unbinds the service, pauses dial feedback and finishes.
 * The exit path also records the quit in two preference stores and broadcasts an unregister
 * request.
 */
package com.zenvetix.ui.calllog;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.zenvetix.R;
import com.zenvetix.api.ISipService;
import com.zenvetix.api.SipProfile;
import com.zenvetix.ui.SipHome;
import com.zenvetix.utils.DialingFeedback;
import com.zenvetix.utils.PreferencesProviderWrapper;
import com.zenvetix.utils.PreferencesWrapper;
import com.zenvetix.utils.contacts.ContactListActivity;
import com.zenvetix.wizards.IvrActivity;

public class CallLogActivity extends SherlockActivity{
	/**
	 * Keeps service pointing at the bound SIP service's remote interface and resets it to null on
	 * disconnect. placeCall does nothing while service is null, so a tap made before the bind
	 * completes or after the service drops places no call.
	 */
	private ServiceConnection connection = new ServiceConnection() {        
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
		}

		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};
	/**
	 * Views come in parallel sets indexed 0 to 9, where index n is wired to layout ids numbered
	 * n+1, e.g. pno0 to phno1, dtl0 to detail1 and lin0 to calllog1. The id view holds the account
	 * id text that every row's call uses.
	 */
	TextView pno0,pno1,pno2,pno3,pno4,pno5,pno6,pno7,pno8,pno9,dtl0,dtl1,dtl2,dtl3,dtl4,dtl5,dtl6,dtl7,dtl8,dtl9,id;
	LinearLayout lin0,lin1,lin2,lin3,lin4,lin5,lin6,lin7,lin8,lin9;
	/**
	 * Private "MyPrefs" store; disconnect writes "check" = "on" into it on exit.
	 */
	SharedPreferences preferences;
	ImageView numpad, recent, contacts, settings;
	private ISipService service;
	private PreferencesProviderWrapper prefProviderWrapper;
	private PreferencesWrapper prefsWrapper;
	/**
	 * Created lazily in onResume, which runs before any tap can reach the handlers, so the icon
	 * and exit handlers call pause on it without a null check.
	 */
	private DialingFeedback dialFeedback;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_adapter);
		preferences = getSharedPreferences("MyPrefs",
				android.content.Context.MODE_PRIVATE);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		pno0=(TextView)findViewById(R.id.phno1);
		pno1=(TextView)findViewById(R.id.phno2);
		pno2=(TextView)findViewById(R.id.phno3);
		pno3=(TextView)findViewById(R.id.phno4);
		pno4=(TextView)findViewById(R.id.phno5);
		pno5=(TextView)findViewById(R.id.phno6);
		pno6=(TextView)findViewById(R.id.phno7);
		pno7=(TextView)findViewById(R.id.phno8);
		pno8=(TextView)findViewById(R.id.phno9);
		pno9=(TextView)findViewById(R.id.phno10);
		dtl0=(TextView)findViewById(R.id.detail1);
		dtl1=(TextView)findViewById(R.id.detail2);
		dtl2=(TextView)findViewById(R.id.detail3);
		dtl3=(TextView)findViewById(R.id.detail4);
		dtl4=(TextView)findViewById(R.id.detail5);
		dtl5=(TextView)findViewById(R.id.detail6);
		dtl6=(TextView)findViewById(R.id.detail7);
		dtl7=(TextView)findViewById(R.id.detail8);
		dtl8=(TextView)findViewById(R.id.detail9);
		dtl9=(TextView)findViewById(R.id.detail10);
		id=(TextView)findViewById(R.id.textView1);
		lin0=(LinearLayout)findViewById(R.id.calllog1);
		lin1=(LinearLayout)findViewById(R.id.calllog2);
		lin2=(LinearLayout)findViewById(R.id.calllog3);
		lin3=(LinearLayout)findViewById(R.id.calllog4);
		lin4=(LinearLayout)findViewById(R.id.calllog5);
		lin5=(LinearLayout)findViewById(R.id.calllog6);
		lin6=(LinearLayout)findViewById(R.id.calllog7);
		lin7=(LinearLayout)findViewById(R.id.calllog8);
		lin8=(LinearLayout)findViewById(R.id.calllog9);
		lin9=(LinearLayout)findViewById(R.id.calllog10);
		recent=(ImageView)findViewById(R.id.imageViewRecent1);
		numpad=(ImageView)findViewById(R.id.imageViewNumpad1);
		contacts=(ImageView)findViewById(R.id.imageViewContacts1);
		settings=(ImageView)findViewById(R.id.imageViewSettings1);
		
		// Each row listener tests the static SipProfile.ACC_STATE flag first, and when it is false
		// only a toast is shown. When it is true, the row's number text and the account id parsed
		// from the id view go to placeCall, e.g. id text "3" gives acc_id 3. This first row logs
		// the id text, while the others log their number.
		lin0.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(SipProfile.ACC_STATE == true){
					Log.v("number",id.getText().toString());
					placeCall(pno0.getText().toString(),Long.parseLong(id.getText().toString()));
					}else{
						Toast.makeText(getApplicationContext(), "Inactive: Cant make call.", Toast.LENGTH_LONG).show();
					}
			}
		});
		// Rows 1 to 9 repeat row 0's logic, each with its own number view.
		lin1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(SipProfile.ACC_STATE == true){
					Log.v("number",pno1.getText().toString());
					placeCall(pno1.getText().toString(),Long.parseLong(id.getText().toString()));
					}else{
						Toast.makeText(getApplicationContext(), "Inactive: Cant make call.", Toast.LENGTH_LONG).show();
					}
			}
		});
		lin2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(SipProfile.ACC_STATE == true){
					Log.v("number",pno2.getText().toString());
					placeCall(pno2.getText().toString(),Long.parseLong(id.getText().toString()));
					}else{
						Toast.makeText(getApplicationContext(), "Inactive: Cant make call.", Toast.LENGTH_LONG).show();
					}
			}
		});
		lin3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(SipProfile.ACC_STATE == true){
					Log.v("number",pno3.getText().toString());
					placeCall(pno3.getText().toString(),Long.parseLong(id.getText().toString()));
					}else{
						Toast.makeText(getApplicationContext(), "Inactive: Cant make call.", Toast.LENGTH_LONG).show();
					}
			}
		});
		lin4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(SipProfile.ACC_STATE == true){
					Log.v("number",pno4.getText().toString());
					placeCall(pno4.getText().toString(),Long.parseLong(id.getText().toString()));
					}else{
						Toast.makeText(getApplicationContext(), "Inactive: Cant make call.", Toast.LENGTH_LONG).show();
					}
			}
		});
		lin5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(SipProfile.ACC_STATE == true){
					Log.v("number",pno5.getText().toString());
					placeCall(pno5.getText().toString(),Long.parseLong(id.getText().toString()));
					}else{
						Toast.makeText(getApplicationContext(), "Inactive: Cant make call.", Toast.LENGTH_LONG).show();
					}
			}
		});
		lin6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(SipProfile.ACC_STATE == true){
					Log.v("number",pno6.getText().toString());
					placeCall(pno6.getText().toString(),Long.parseLong(id.getText().toString()));
					}else{
						Toast.makeText(getApplicationContext(), "Inactive: Cant make call.", Toast.LENGTH_LONG).show();
					}
			}
		});
		lin7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(SipProfile.ACC_STATE == true){
					Log.v("number",pno7.getText().toString());
					placeCall(pno7.getText().toString(),Long.parseLong(id.getText().toString()));
					}else{
						Toast.makeText(getApplicationContext(), "Inactive: Cant make call.", Toast.LENGTH_LONG).show();
					}
			}
		});
		lin8.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(SipProfile.ACC_STATE == true){
					Log.v("number",pno8.getText().toString());
					placeCall(pno8.getText().toString(),Long.parseLong(id.getText().toString()));
					}else{
						Toast.makeText(getApplicationContext(), "Inactive: Cant make call.", Toast.LENGTH_LONG).show();
					}
			}
		});
		lin9.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(SipProfile.ACC_STATE == true){
					Log.v("number",pno9.getText().toString());
					placeCall(pno9.getText().toString(),Long.parseLong(id.getText().toString()));
					}else{
						Toast.makeText(getApplicationContext(), "Inactive: Cant make call.", Toast.LENGTH_LONG).show();
					}
			}
		});	
		// Each icon handler runs the same order: unbind, pause dial feedback, start the target
		// screen, finish this one. A failed unbind is only logged, because unbindService throws
		// IllegalArgumentException for a connection that is not bound.
		numpad.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					unbindService(connection);
				} catch (Exception e) {
					// Just ignore that
					Log.w("THIS_FILE", "Unable to un bind", e);
				}
				dialFeedback.pause();
				Intent intent = new Intent(getApplicationContext(), SipHome.class);
				startActivity(intent);
				finish();

			}
		});
		// Same sequence as the numpad icon, leading to IvrActivity.
		settings.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					unbindService(connection);
				} catch (Exception e) {
					// Just ignore that
					Log.w("THIS_FILE", "Unable to un bind", e);
				}
				dialFeedback.pause();
				Intent intent = new Intent(getApplicationContext(), IvrActivity.class);
				startActivity(intent);
				finish();

			}
		});
		// Same sequence again, leading to ContactListActivity.
		contacts.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					unbindService(connection);
				} catch (Exception e) {
					// Just ignore that
					Log.w("THIS_FILE", "Unable to un bind", e);
				}
				dialFeedback.pause();
				Intent intent = new Intent(getApplicationContext(), ContactListActivity.class);
				startActivity(intent);
				finish();

			}
		});
	}
	/**
	 * Binds on every resume; unbinds when leaving through the icons or the exit dialog, and at destroy.
	 */
	public void onResume(){
		super.onResume();

		// The service is found by its action name, limited to this app's package. BIND_AUTO_CREATE
		// creates it if needed, and service is filled later, asynchronously, by
		// onServiceConnected.
		Intent serviceIntent = new Intent("com.zenvetix.service.SipService");
		serviceIntent.setPackage(getPackageName());
		bindService(serviceIntent, connection, android.content.Context.BIND_AUTO_CREATE);

		// The wrappers are built once and reused on later resumes, so dialFeedback.resume here
		// pairs with the pause calls made on the exit paths.
		if (prefsWrapper == null) {
			prefsWrapper = new PreferencesWrapper(this);
		}
		//  Ringer and dialer service configuration
		if(dialFeedback == null) {
			dialFeedback = new DialingFeedback(this, false);
		}
		dialFeedback.resume();
	}

	@Override
	protected void onDestroy() {
		try {
			// Unbinding here covers destruction that did not pass through the icons or the exit
			// dialog.
			unbindService(connection);
		} catch (Exception e) {
			// Already unbound when leaving through the icons or the exit dialog
			Log.w("THIS_FILE", "Unable to un bind", e);
		}
		super.onDestroy();
	}

	/**
	 * Place a call to the given number with the given account
	 * @param number
	 * @param acc_id
	 */
	public void placeCall(String number ,Long acc_id ) {
		// Empty or null numbers, and taps while the service is not bound, are ignored silently.
		if (!TextUtils.isEmpty(number) && service != null) {
			try {
				// The Long account id is turned into an int by way of its decimal text, e.g. 3L
				// becomes "3" and then 3. A value outside the int range makes parseInt throw
				// NumberFormatException, which is not a RemoteException and so is not caught here.
				service.makeCall(number, Integer.parseInt(acc_id+""));
			} catch (RemoteException e) {
				Log.e("THIS_FILE", "Service can't be called to make the call");
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean flag = true;
		// Only the first event of a back press opens the exit dialog, and returning true consumes
		// it. Held-key repeats and all other keys go to the default handling. Cancel simply closes
		// the dialog and leaves the activity running.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage("Do you want to exit")
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which){
					disconnect(true);
				}
			})
			.setNegativeButton(R.string.cancel,null)
			.show();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * With quit false nothing happens. With quit true the steps run in this order: mark
	 * has_been_quit in the provider-backed preferences, unbind, pause feedback, broadcast the
	 * unregister action naming SipHome as the outgoing activity, store check = on, then finish.
	 */
	private void disconnect(boolean quit) {
		if(quit) {
			prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", true);
			try {
				unbindService(connection);
			} catch (Exception e) {
				// Just ignore that
				Log.w("THIS_FILE", "Unable to un bind", e);
			}
			dialFeedback.pause();
			Intent intent = new Intent("com.zenvetix.service.ACTION_OUTGOING_UNREGISTER");
			// The extra carries a ComponentName for SipHome under the key "outgoing_activity" so
			// the receiver can tell which activity is unregistering.
			intent.putExtra("outgoing_activity", new ComponentName(this,
					SipHome.class));
			sendBroadcast(intent);
			final SharedPreferences.Editor editor = preferences.edit();
	        editor.putString("check", "on");
	        // commit writes synchronously, so the value is stored before finish closes the
	        // activity.
	        editor.commit();
			finish();
		}
	}

	
}
