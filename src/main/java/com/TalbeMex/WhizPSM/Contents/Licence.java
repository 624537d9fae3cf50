/*
 * Shows the licence screen with agree and disagree buttons. Disagreeing just closes the screen.
 * Agreeing stores "i_agree_licence" as true in the CUtility.WHIZPREF preferences and sets
 * CUtility.bIsFromLicense. It then starts Tour in a new task and closes this screen. Tour reads
 * the same key to decide whether to send the user back here.
 */
package com.TalbeMex.WhizPSM.Contents;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;

public class Licence extends Activity{
	public final String WHIZPREF = "Whiz_Preferences";
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licence);
        
        final Button btnAgree = (Button)findViewById(R.id.btnAgree);
        
        final Button btnDontAgree = (Button)findViewById(R.id.btnDontAgree);
        
        // The returned preferences are not kept; the agreement is stored in CUtility.WHIZPREF,
        // which setIAgree opens itself.
        getSharedPreferences(WHIZPREF, 0);
        
        btnDontAgree.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			
				finish();
			
			}
		});
        
        btnAgree.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				// Stored before Tour starts, so Tour's getIAgree check reads true and does not
				// return to this screen.
				setIAgree(true);
				CUtility.bIsFromLicense = true;
				Intent i = new Intent(Licence.this, Tour.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		});
    }
    
    
	public void setIAgree(boolean IAgree)
	{
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Activity.MODE_PRIVATE);
		SharedPreferences.Editor myEditor = mySharedPreferences.edit();
		myEditor.putBoolean("i_agree_licence", IAgree);
		// commit writes synchronously and returns a success flag, which is ignored here.
		myEditor.commit();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
}
