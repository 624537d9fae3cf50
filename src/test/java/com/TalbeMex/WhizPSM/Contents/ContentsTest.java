package com.TalbeMex.WhizPSM.Contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.panicalarm.R;

import org.junit.Test;

/**
 * The first-run path through tour, licence and Choice, plus the help screen's sections.
 */
public class ContentsTest extends WhizTestBase {

	private Intent Next(Class<?> screen) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void FirstRun() {
		// With nothing stored, Choice sends the user on to the tour and closes.
		Choice choice = Start(Choice.class);
		assertTrue(choice.isFinishing());
		Tour tour = Start(Tour.class, Next(Tour.class));
		// Before the licence is agreed, the tour only passes on to the licence.
		assertTrue(tour.isFinishing());

		Licence licence = Start(Licence.class, Next(Licence.class));
		// Refusing closes the licence and starts nothing.
		licence.findViewById(R.id.btnDontAgree).performClick();
		assertTrue(licence.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(prefs.getBoolean("i_agree_licence", false));

		licence = Start(Licence.class);
		licence.findViewById(R.id.btnAgree).performClick();
		assertTrue(prefs.getBoolean("i_agree_licence", false));
		tour = Start(Tour.class, Next(Tour.class));
		// Once the licence is agreed, the tour stays open.
		assertFalse(tour.isFinishing());
		LinearLayout layout = (LinearLayout) tour.findViewById(R.id.layoutTour);
		// Twelve rows, with the bold title first and the widget hint last.
		assertEquals(12, layout.getChildCount());
		TextView title = (TextView) layout.getChildAt(0);
		assertEquals("Welcome to Panic Alarm", title.getText().toString());
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
		assertTrue(((TextView) layout.getChildAt(11)).getText().toString().startsWith("Add the Map widget"));

		// Exiting marks the tour as shown and returns to Choice, clearing the screens above it.
		tour.findViewById(R.id.btnExitTour).performClick();
		assertTrue(prefs.getBoolean("full_tour_shown", false));
		assertTrue((Next(Choice.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(tour.isFinishing());
	}

	@Test
	public void TourOfRegisteredUserOnlyCloses() {
		// For a registered user, exit only closes. It neither starts Choice nor marks the tour as
		// shown.
		prefs.edit().putBoolean("i_agree_licence", true).putBoolean("user_reg_submitted", true).commit();
		Tour tour = Start(Tour.class);
		tour.findViewById(R.id.btnExitTour).performClick();
		assertTrue(tour.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(prefs.getBoolean("full_tour_shown", false));
	}

	@Test
	public void HelpHidesSectionsWhoseFeaturesAreAllShown() {
		// Every flag is set except battery and visible-to-all. A section hides only once all its
		// features are shown.
		String[] shown = { "is_call_visible", "is_cont_visible", "is_network_visible", "is_panic_visible",
				"is_pos_visible", "is_geofence_visible", "is_delete_account_visible", "is_delete_phone_visible",
				"is_forgot_password_visible", "is_change_password_visible", "is_Tell_A_Friend_visible", "is_wipe_enable" };
		for (String key : shown)
			prefs.edit().putBoolean(key, true).commit();
		CWhizHelp help = Start(CWhizHelp.class);
		assertEquals(View.VISIBLE, help.findViewById(R.id.linDevice).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.linEmergency).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.linLocation).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.linAdmin).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.linMap).getVisibility());
		// These two complete the device and map sections.
		prefs.edit().putBoolean("is_battery_visible", true).putBoolean("is_visible_to_all_visible", true).commit();
		help = Start(CWhizHelp.class);
		assertEquals(View.GONE, help.findViewById(R.id.linDevice).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.linMap).getVisibility());
	}
}
