/*
 * Shows an animated GIF full screen for 3.5 seconds, then opens SipHome and finishes. On creation
 * it sets "check" to "on" in MyPrefs and stores the display size in static fields that GifView
 * reads to stretch its 480x800 frames. When the activity is destroyed it drops the pending launch
 * and broadcasts an outgoing unregister request.
 */
package com.zenvetix.wizards;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenvetix.R;
import com.zenvetix.ui.SipHome;

import java.io.IOException;
import java.io.InputStream;

public class SplashScreen extends Activity {

	/**
	 * Used both as the launch delay and as the loop period of the animation in onDraw.
	 */
	private static int SPLASH_TIME_OUT = 3500;
	WebView webView;
	Animation slideUp;
	String register;

	SharedPreferences preferences;
	ImageView image1;

	/**
	 * Static so the static nested GifView can read them; onCreate fills them in before the first
	 * frame is drawn.
	 */
	static float wt, ht;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(new GifView(this));
		preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("check", "on");
		editor.commit();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		ht = display.getHeight();
		wt = display.getWidth();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				Intent i = new Intent(SplashScreen.this, SipHome.class);
				startActivity(i);

				finish();
			}
		}, SPLASH_TIME_OUT);

	}

	@Override
	protected void onDestroy() {

		// Removing the callbacks keeps SipHome from being started if the splash is destroyed
		// before the delay ends.
		handler.removeCallbacksAndMessages(null);
		disconnect(true);
		super.onDestroy();
	}

	private void disconnect(boolean quit) {

		Intent it = new Intent("com.zenvetix.service.ACTION_OUTGOING_UNREGISTER");
		it.putExtra("outgoing_activity",
				new ComponentName(SplashScreen.this, SipHome.class));
		sendBroadcast(it);

		if (quit) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("check", "on");
			editor.commit();

			finish();
		}

	}

	static class GifView extends View {

		Movie movie;

		GifView(Context context) {
			super(context);
			InputStream stream = context.getResources().openRawResource(
					R.drawable.splash_screen1);
			movie = Movie.decodeStream(stream);
			try {
				stream.close();
			} catch (IOException e) {
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {

			if (movie != null) {
				// Playback time wraps every SPLASH_TIME_OUT milliseconds of uptime; for example an
				// uptime of 10000 gives frame time 10000 % 3500 = 3000.
				movie.setTime((int) (SystemClock.uptimeMillis() % SPLASH_TIME_OUT));

				// Scale the 480x800 animation to the screen size
				float scalew = wt / 480;
				float scaleh = ht / 800;

				canvas.scale(scalew, scaleh);

				movie.draw(canvas, 0, 0);
				// Invalidating from onDraw schedules the next frame, which keeps the animation
				// running.
				this.invalidate();
			}
		}
	}
}
