/*
 * Shows up to ten call-log rows, each with a number and a detail line, and places a SIP call when
 * a row is tapped. onAttach binds to the SIP service, and the connection callbacks store or clear
 * the binder proxy; onDetach unbinds it. onCreateView finds the ten row layouts and their text
 * views and wires each row's click to placeCall. Each click passes that row's number and an
 * account id read from one text view that all rows share. placeCall reaches the service only after
 * the connection has delivered a proxy.
 */
package com.zenvetix.ui.calllog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenvetix.R;
import com.zenvetix.api.ISipService;
import com.zenvetix.api.SipProfile;
import com.zenvetix.utils.DialingFeedback;
import com.zenvetix.utils.PreferencesWrapper;

public class CalllogServerFragment extends SherlockFragment {
	ImageView recent;
	/**
	 * Views are paired per row: pnoN holds the number dialed when row linN is tapped and dtlN
	 * holds its detail line, while id holds the account id used by every row.
	 */
	TextView pno0, dtl0, pno1, dtl1, pno2, dtl2, pno3, dtl3, pno4, dtl4,
			pno5, dtl5, pno6, dtl6, pno7, dtl7, pno8, dtl8, pno9, dtl9, id;
	LinearLayout lin0, lin1, lin2, lin3, lin4, lin5, lin6, lin7, lin8, lin9;
	private DialingFeedback dialFeedback;
	private PreferencesWrapper prefsWrapper;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null, placeCall
	 * does nothing.
	 */
	private ISipService service;

	/**
	 * This same instance is passed to unbindService in onDetach, so it must not be replaced while
	 * bound.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Bind to sip service
		Intent serviceIntent = new Intent("com.zenvetix.service.SipService");
		// Restricting the intent to this app's package makes the action resolve only to a service
		// inside this app.
		serviceIntent.setPackage(activity.getPackageName());
		// Binding returns at once and BIND_AUTO_CREATE starts the service if needed; service stays
		// null until onServiceConnected runs, so taps before then are ignored by placeCall.
		getActivity().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

		// Create objects
		if (prefsWrapper == null) {
			prefsWrapper = new PreferencesWrapper(getActivity());
		}
		// Like prefsWrapper, an existing instance is kept when the fragment detaches and
		// reattaches, so only the first attach creates it.
		if (dialFeedback == null) {
			dialFeedback = new DialingFeedback(getActivity(), false);
		}
		// Runs on every attach and is balanced by pause in onDetach.
		dialFeedback.resume();
	}

	@Override
	public void onDetach() {
		// unbindService can throw, for example when no binding is registered; the exception is
		// only logged, so pause and super.onDetach still run.
		try {
			getActivity().unbindService(connection);
		} catch (Exception e) {
			Log.w("THIS_FILE", "Unable to un bind", e);
		}
		dialFeedback.pause();
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.calllog_adapter, container, false);
		// Layout ids count from 1 while the fields count from 0, so phno1, detail1 and calllog1
		// all belong to row 0.
		pno0 = (TextView) v.findViewById(R.id.phno1);
		pno1 = (TextView) v.findViewById(R.id.phno2);
		pno2 = (TextView) v.findViewById(R.id.phno3);
		pno3 = (TextView) v.findViewById(R.id.phno4);
		pno4 = (TextView) v.findViewById(R.id.phno5);
		pno5 = (TextView) v.findViewById(R.id.phno6);
		pno6 = (TextView) v.findViewById(R.id.phno7);
		pno7 = (TextView) v.findViewById(R.id.phno8);
		pno8 = (TextView) v.findViewById(R.id.phno9);
		pno9 = (TextView) v.findViewById(R.id.phno10);

		dtl0 = (TextView) v.findViewById(R.id.detail1);
		dtl1 = (TextView) v.findViewById(R.id.detail2);
		dtl2 = (TextView) v.findViewById(R.id.detail3);
		dtl3 = (TextView) v.findViewById(R.id.detail4);
		dtl4 = (TextView) v.findViewById(R.id.detail5);
		dtl5 = (TextView) v.findViewById(R.id.detail6);
		dtl6 = (TextView) v.findViewById(R.id.detail7);
		dtl7 = (TextView) v.findViewById(R.id.detail8);
		dtl8 = (TextView) v.findViewById(R.id.detail9);
		dtl9 = (TextView) v.findViewById(R.id.detail10);

		id = (TextView) v.findViewById(R.id.textView1);
		lin0 = (LinearLayout) v.findViewById(R.id.calllog1);
		lin1 = (LinearLayout) v.findViewById(R.id.calllog2);
		lin2 = (LinearLayout) v.findViewById(R.id.calllog3);
		lin3 = (LinearLayout) v.findViewById(R.id.calllog4);
		lin4 = (LinearLayout) v.findViewById(R.id.calllog5);
		lin5 = (LinearLayout) v.findViewById(R.id.calllog6);
		lin6 = (LinearLayout) v.findViewById(R.id.calllog7);
		lin7 = (LinearLayout) v.findViewById(R.id.calllog8);
		lin8 = (LinearLayout) v.findViewById(R.id.calllog9);
		lin9 = (LinearLayout) v.findViewById(R.id.calllog10);

		// Each row first checks the global account state and only shows a toast when it is
		// inactive. The account id is parsed from the id view on every tap, so that text must be a
		// decimal integer or Long.parseLong throws NumberFormatException inside the click handler.
		lin0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SipProfile.ACC_STATE == true) {
					Log.v("number", id.getText().toString());
					placeCall(pno0.getText().toString(),
							Long.parseLong(id.getText().toString()));
				} else {
					Toast.makeText(getActivity(), "Inactive: Cant make call.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Rows 1 to 9 repeat the same check-and-dial logic, each with its own number view and the
		// shared id view.
		lin1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SipProfile.ACC_STATE == true) {
					Log.v("number", pno1.getText().toString());
					placeCall(pno1.getText().toString(),
							Long.parseLong(id.getText().toString()));
				} else {
					Toast.makeText(getActivity(), "Inactive: Cant make call.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		lin2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SipProfile.ACC_STATE == true) {
					Log.v("number", pno2.getText().toString());
					placeCall(pno2.getText().toString(),
							Long.parseLong(id.getText().toString()));
				} else {
					Toast.makeText(getActivity(), "Inactive: Cant make call.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		lin3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SipProfile.ACC_STATE == true) {
					Log.v("number", pno3.getText().toString());
					placeCall(pno3.getText().toString(),
							Long.parseLong(id.getText().toString()));
				} else {
					Toast.makeText(getActivity(), "Inactive: Cant make call.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		lin4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SipProfile.ACC_STATE == true) {
					Log.v("number", pno4.getText().toString());
					placeCall(pno4.getText().toString(),
							Long.parseLong(id.getText().toString()));
				} else {
					Toast.makeText(getActivity(), "Inactive: Cant make call.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		lin5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SipProfile.ACC_STATE == true) {
					Log.v("number", pno5.getText().toString());
					placeCall(pno5.getText().toString(),
							Long.parseLong(id.getText().toString()));
				} else {
					Toast.makeText(getActivity(), "Inactive: Cant make call.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		lin6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SipProfile.ACC_STATE == true) {
					Log.v("number", pno6.getText().toString());
					placeCall(pno6.getText().toString(),
							Long.parseLong(id.getText().toString()));
				} else {
					Toast.makeText(getActivity(), "Inactive: Cant make call.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		lin7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SipProfile.ACC_STATE == true) {
					Log.v("number", pno7.getText().toString());
					placeCall(pno7.getText().toString(),
							Long.parseLong(id.getText().toString()));
				} else {
					Toast.makeText(getActivity(), "Inactive: Cant make call.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		lin8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SipProfile.ACC_STATE == true) {
					Log.v("number", pno8.getText().toString());
					placeCall(pno8.getText().toString(),
							Long.parseLong(id.getText().toString()));
				} else {
					Toast.makeText(getActivity(), "Inactive: Cant make call.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		lin9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SipProfile.ACC_STATE == true) {
					Log.v("number", pno9.getText().toString());
					placeCall(pno9.getText().toString(),
							Long.parseLong(id.getText().toString()));
				} else {
					Toast.makeText(getActivity(), "Inactive: Cant make call.",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		return v;
	}
	
	public void placeCall(String number, Long accId) {
		// An empty or null number, or a tap before onServiceConnected or after onServiceDisconnected,
		// returns without contacting the service.
		if (TextUtils.isEmpty(number) || service == null) {
			return;
		}

		try {
			// The Long goes through its decimal text to reach an int: an accId of 3 becomes "3"
			// and then 3. A value outside the int range makes parseInt throw
			// NumberFormatException, which the RemoteException handler below does not catch.
			service.makeCall(number, Integer.parseInt(accId + ""));
		} catch (RemoteException e) {
			// A failed remote call is only logged; the user sees no message and no call starts.
			Log.e("THIS_FILE", "Service can't be called to make the call");
		}
	}
}
