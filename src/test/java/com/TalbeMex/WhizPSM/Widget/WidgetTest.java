package com.TalbeMex.WhizPSM.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.PanicInfo.CPanicByWidget;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.panicalarm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends WhizTestBase {

	private Intent Tap(View widget, int button) {
		widget.findViewById(button).performClick();
		// Takes the next started activity off the queue, so each tap gets its own intent.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void WidgetsOpenTheirScreens() {
		// With the tour shown and a user name stored, Choice passes the setting widget's intent on
		// to WhizSecureClient and finishes, as checked below.
		prefs.edit().putBoolean("full_tour_shown", true).putString("user_name", "ana@example.com").commit();
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
		View panic = manager.getViewFor(manager.createWidget(CPanicWidget.class, R.layout.panicwidget));
		View map = manager.getViewFor(manager.createWidget(CMapWidget.class, R.layout.mapwidget));
		View setting = manager.getViewFor(manager.createWidget(CSettingWidget.class, R.layout.settingwidget));
		assertEquals(CPanicByWidget.class.getName(), Tap(panic, R.id.widget_button).getComponent().getClassName());
		// The taps are in start order, so each intent is matched to the widget it came from.
		Intent toMap = Tap(map, R.id.widget_map), toSetting = Tap(setting, R.id.widget_setting);
		assertEquals(Choice.class.getName(), toMap.getComponent().getClassName());
		assertEquals("Message for map", toMap.getStringExtra("msg"));
		assertEquals(Choice.class.getName(), toSetting.getComponent().getClassName());
		Choice choice = Start(Choice.class, toSetting);
		assertEquals(WhizSecureClient.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
		assertTrue(choice.isFinishing());
	}
}
