package com.TalbeMex.WhizPSM.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.TalbeMex.WhizPSM.PanicInfo.CPanicByWidget;
import com.TalbeMex.panicalarm.R;

/**
 * Panic widget: its button opens the widget panic screen.
 */
public class CPanicWidget extends CWhizWidget {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		UpdateWidgets(context, appWidgetManager, appWidgetIds, R.layout.panicwidget,
				R.id.widget_button, new Intent(context, CPanicByWidget.class));
	}
}
