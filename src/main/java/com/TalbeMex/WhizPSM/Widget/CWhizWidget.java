package com.TalbeMex.WhizPSM.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * A home-screen widget of one button that opens a screen of the app.
 */
public abstract class CWhizWidget extends AppWidgetProvider {
	
	/**
	 * Method to set the layout on each widget, with a tap on its button starting the intent.
	 * 
	 * @param int layoutId : Layout of the widget.
	 * @param int buttonId : Button of the layout.
	 * @param Intent intent : Screen to open.
	 * @return void
	 */
	protected void UpdateWidgets(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds, int layoutId, int buttonId, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The layout id is the request code, so the two widgets opening Choice keep their own
		// "msg".
		PendingIntent pendingIntent = PendingIntent.getActivity(context, layoutId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
			views.setOnClickPendingIntent(buttonId, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
