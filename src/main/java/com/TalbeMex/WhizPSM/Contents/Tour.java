/*
 * Shows tour text read from R.xml.help_content, after first checking that the licence was
 * accepted. onCreate starts Licence when "i_agree_licence" is false, and reads
 * "user_reg_submitted" into submitted. It then inflates the layout, wires the exit button and
 * fills layoutTour through readXml. When not submitted, the exit button records the full tour as
 * shown and opens Choice with CLEAR_TOP. When submitted, it sets the AdSinglton adDisplay flag
 * instead. Both paths then finish, and the back key sets the same ad flag when submitted.
 */
package com.TalbeMex.WhizPSM.Contents;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.Utility.AdSinglton;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;

public class Tour extends Activity {
	private LinearLayout layout;

	private Button btnExit;
	private boolean submitted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Licence sets this key on agreement and starts Tour again.
		if(!getIAgree())
		{
			Intent i = new Intent(this, Licence.class);
			startActivity(i);
			finish();
		}
		
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Activity.MODE_PRIVATE);
		// Defaults to false when the key is absent, so a first run takes the not-submitted path on
		// exit.
		submitted = mySharedPreferences.getBoolean("user_reg_submitted", false);

		setContentView(R.layout.tour);

		layout = (LinearLayout) findViewById(R.id.layoutTour);
		
		btnExit = (Button) findViewById(R.id.btnExitTour);

		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The two checks below are mutually exclusive, so exactly one branch runs before
				// finish.
				if (!submitted) {
					FullTourShown();
					Intent i = new Intent(Tour.this, Choice.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				
				if(submitted)
				{
					AdSinglton.getInstance(Tour.this.getResources()).adDisplay = true;
				}
				finish();

			}
		});

		readXml();
	}
	
	public boolean getIAgree()
	{
		SharedPreferences settings = getSharedPreferences(CUtility.WHIZPREF, Activity.MODE_PRIVATE);
        return settings.getBoolean("i_agree_licence", false);
	}
	/**
	 * Writes "full_tour_shown" through the CUtility helper into the same preference file as the
	 * other keys.
	 */
	public void FullTourShown() {
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Activity.MODE_PRIVATE);
		CUtility.SetBooleanPreference("full_tour_shown", true, mySharedPreferences);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key with submitted set touches the ad flag; every other key goes straight
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && submitted)
		{
			AdSinglton.getInstance(Tour.this.getResources()).adDisplay = true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	// Shows the text of the help_content section named after the last package segment
	private void readXml() {

		String apkName = "";
		
		String appPackageName = "com.TalbeMex.panicalarm";
		// With "com.TalbeMex.panicalarm" the last segment is "panicalarm", and that is the element
		// name matched below.
		if (appPackageName.contains(".")) {
			String[] arr = appPackageName.split("\\.");
			apkName = arr[arr.length - 1];
		}

		XmlResourceParser xrp = getResources().getXml(R.xml.help_content);

		try {
			String tagName = "";
			String apkTag = "";
			// The first next() moves the parser off START_DOCUMENT onto the first real event.
			xrp.next();
			int eventType = xrp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {

					// Each start tag overwrites tagName, so a text event is styled by the most
					// recently opened element.
					tagName = xrp.getName();
					if (tagName.equalsIgnoreCase(apkName)) {
						// apkTag is set only once the matching element opens, so text that appears
						// before it is skipped.
						apkTag = tagName;
						
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xrp.getName().equalsIgnoreCase(apkName)) {
						// Reading stops at the matching element's end tag, so sections after it
						// are never shown.
						break;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Text inside elements nested in the matched element is also added, one
					// TextView per text event.
					if (apkTag.equalsIgnoreCase(apkName)) {
						String tagValue = xrp.getText();
						TextView txtView = new TextView(this);
						txtView.setText(tagValue);
						// Text whose latest opened element is "PH" is shown in bold.
						if(tagName.equalsIgnoreCase("PH"))
						{
							txtView.setTypeface(null,Typeface.BOLD);
						}
						txtView.setTextColor(Color.BLACK);
						// Size is given in dip, so the text scales with screen density.
						txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
						layout.addView(txtView);
					}
				}
				eventType = xrp.next();
			}

		} catch (Exception ex) {
			// A parse or read error is only printed; any TextViews already added stay on screen.
			ex.printStackTrace();
		}
		// Runs after the loop or after a caught exception, releasing the parser.
		xrp.close();
	}
}
