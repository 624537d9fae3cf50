package com.TalbeMex.WhizPSM;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.WhizService.CWhizService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start of the app on its host here (Robolectric): grants the manifest's permissions as
 * installing a target-8 app does, makes CWhizService and registers it for bindService, launches
 * the launcher activity and prints what the resulting screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Installing an app grants the permissions its manifest requests; without this, the app's
		// permission checks fail here.
		shadowOf(app).grantPermissions(info.requestedPermissions);
		CWhizService service = Robolectric.setupService(CWhizService.class);
		// Binding to CWhizService from any screen then gets this service's binder, so the screens
		// talk to a running service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CWhizService.class), service.onBind(null));

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		Intent next;
		// Follows activities started during setup, such as a splash screen that opens another. It
		// stops at five hops, at none started, or at an implicit intent, so a cycle of screens
		// cannot loop forever.
		for (int i = 0; i < 5 && (next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null; i++) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// Runs the tasks posted during startup, so the printed views show their results.
		ShadowLooper.idleMainLooper();
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so nothing below it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
