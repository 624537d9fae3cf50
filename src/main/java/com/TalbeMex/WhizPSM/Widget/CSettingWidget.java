package com.TalbeMex.WhizPSM.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.panicalarm.R;

/**
 * Setting widget: its button opens the settings through Choice.
 */
public class CSettingWidget extends CWhizWidget {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, Choice.class);
		intent.putExtra("msg", "Message for Setting");
		UpdateWidgets(context, appWidgetManager, appWidgetIds, R.layout.settingwidget,
				R.id.widget_setting, intent);
	}
}
