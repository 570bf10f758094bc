/*
 * Builds the SIP service first, so that screens can bind it, then lets Robolectric resolve and run
 * the launcher activity. The test follows the splash's one started intent and walks the landing
 * screen's view tree depth-first.
 */
package com.zenvetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetix.service.SipService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app under Robolectric as a phone would: the launcher's intent, the host's part of binding the SIP
 * service, the splash waited out, then the screen it lands on printed with the texts of its views.
 * Run it with: mvn -B -ntp -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** The host's part of binding: Robolectric creates no bound service by itself. */
	public static ServiceController<SipService> hostSipService() {
		Application app = RuntimeEnvironment.getApplication();
		// create runs onCreate, so SipStack is initialized and saved accounts are registered
		// before any screen binds.
		ServiceController<SipService> controller = Robolectric.buildService(SipService.class).create();
		Intent bind = new Intent("com.zenvetix.service.SipService").setPackage(app.getPackageName());
		// Robolectric then answers bindService calls made with this intent with the service's own
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, SipService.class), controller.get().onBind(bind));
		return controller;
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		hostSipService();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The launcher activity is resolved from the manifest, so the test follows whatever the
		// manifest declares.
		Activity splash = launch(app.getPackageManager().resolveActivity(launch, 0).activityInfo.name, launch);
		// Four seconds is past the splash delay, which NavigationTest pins at 3.5 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = launch(next.getComponent().getClassName(), next);
		System.out.println(screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static Activity launch(String className, Intent intent) throws ClassNotFoundException {
		// setup drives create, start and resume through the first layout, so the views are
		// populated.
		return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
	}

	private static void print(View view) {
		// Hidden views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Checked before ViewGroup; EditText and Button are TextViews too, so their text is
		// printed.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			System.out.println("  " + view.getClass().getSimpleName() + " " + name + ": " + text.getText()
					+ (text.getText().length() == 0 && text.getHint() != null ? "(hint: " + text.getHint() + ")" : ""));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
