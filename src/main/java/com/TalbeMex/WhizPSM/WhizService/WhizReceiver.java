/*
 * Reacts to system broadcasts. After the app is replaced or the device boots, it starts
 * CWhizService. For package added, package removed and shutdown, it sends a new broadcast with an
 * app-defined action string for other receivers. Each check is a separate if, so an action that
 * matches none of them is only logged.
 */
package com.TalbeMex.WhizPSM.WhizService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WhizReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		Log.i("WhizReceiver", "CHANGED ACTION IS- " + action);

		if (action.equals("android.intent.action.PACKAGE_REPLACED")) {

			Intent intentService = new Intent(context, CWhizService.class);
			context.startService(intentService);
		}
		if (action.equals("android.intent.action.PACKAGE_ADDED")) {

			Intent intentAction = new Intent("package_added");
			context.sendBroadcast(intentAction);
		}
		if (action.equals("android.intent.action.PACKAGE_REMOVED")) {

			Intent intentAction = new Intent("package_removed");
			context.sendBroadcast(intentAction);
		}
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Log.i("WhizReceiver", "service started from ACTION_BOOT_COMPLETED.");
			Intent ser = new Intent(context, CWhizService.class);
			context.startService(ser);

		}

		// The try catches any failure from the re-broadcast during shutdown and prints it, so the
		// exception does not leave onReceive.
		if (action.equals("android.intent.action.ACTION_SHUTDOWN")) {

			try {
				Intent intentAction = new Intent("action_shut_down");
				context.sendBroadcast(intentAction);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
