package com.TalbeMex.WhizPSM.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.panicalarm.R;

/**
 * Map widget: its button opens the map through Choice.
 */
public class CMapWidget extends CWhizWidget {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, Choice.class);
		intent.putExtra("msg", "Message for map");
		UpdateWidgets(context, appWidgetManager, appWidgetIds, R.layout.mapwidget,
				R.id.widget_map, intent);
	}
}
