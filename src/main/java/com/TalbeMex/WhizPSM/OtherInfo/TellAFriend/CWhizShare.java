package com.TalbeMex.WhizPSM.OtherInfo.TellAFriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.TalbeMex.panicalarm.R;

/**
 * Tell a friend: checks the user's and the friend's email addresses and hands a mail to the
 * friend to the phone's mail app.
 */
public class CWhizShare extends Activity {
	
	private static final int INFO_DIALOG = 1;
	
	private String errMsgString;
	
	EditText txtEmailUser, txtEmailUserRetype, txtEmailFriend, txtEmailFriendRetype;
	
	Button btnSend;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		
		txtEmailUser         = (EditText) findViewById(R.id.txtEmailUser);
		txtEmailUserRetype   = (EditText) findViewById(R.id.txtEmailUserRetype);
		txtEmailFriend       = (EditText) findViewById(R.id.txtEmailFriend);
		txtEmailFriendRetype = (EditText) findViewById(R.id.txtEmailFriendRetype);
		btnSend              = (Button) findViewById(R.id.btnSend);
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendMail();
			}
		});
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case INFO_DIALOG:
			AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
			infoDialog.setTitle("Info");
			infoDialog.setMessage("");
			infoDialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			dialog = infoDialog.create();
			break;
		}
		return dialog;
	}
	
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case INFO_DIALOG:
			AlertDialog infoDialog = (AlertDialog) dialog;
			infoDialog.setMessage(errMsgString);
			break;
		}
	}
	
	private void SendMail() {
		String strUser         = txtEmailUser.getText().toString().trim();
		String strUserRetype   = txtEmailUserRetype.getText().toString().trim();
		String strFriend       = txtEmailFriend.getText().toString().trim();
		String strFriendRetype = txtEmailFriendRetype.getText().toString().trim();
		
		if (strUser.equals("")) {
			setStringAndShowDialog("Please enter your Email Id.");
		} else if (strUserRetype.equals("")) {
			setStringAndShowDialog("Please retype your Email Id.");
		} else if (strFriend.equals("")) {
			setStringAndShowDialog("Please enter your friend's Email Id.");
		} else if (strFriendRetype.equals("")) {
			setStringAndShowDialog("Please retype your friend's Email Id.");
		} else if (!IsValidEmail(strUser)) {
			setStringAndShowDialog("Please enter valid Email Id.");
		} else if (!IsValidEmail(strFriend)) {
			setStringAndShowDialog("Please enter valid Email Id of your friend.");
		} else if (!strUser.equals(strUserRetype)) {
			setStringAndShowDialog("Your Email Id and its retype should be same.");
		} else if (!strFriend.equals(strFriendRetype)) {
			setStringAndShowDialog("Your friend's Email Id and its retype should be same.");
		} else {
			String appName = getString(R.string.app_name);
			Intent mail = new Intent(Intent.ACTION_SEND);
			mail.setType("message/rfc822");
			mail.putExtra(Intent.EXTRA_EMAIL, new String[] { strFriend });
			mail.putExtra(Intent.EXTRA_SUBJECT, strUser + " recommends " + appName);
			mail.putExtra(Intent.EXTRA_TEXT, "Hi,\n\n" + strUser + " would like you to try "
					+ appName + " on your Android phone.");
			startActivity(Intent.createChooser(mail, "Send mail"));
			finish();
		}
	}
	
	// The same check as the registration form makes: an '@' after at least two characters and a
	// '.' after at least one more.
	private boolean IsValidEmail(String email) {
		int index1 = email.indexOf("@");
		int index2 = email.indexOf(".", index1);
		return !(index1 < 2 || index2 <= index1 + 1);
	}
	
	private void setStringAndShowDialog(String message) {
		errMsgString = message;
		showDialog(INFO_DIALOG);
	}
}
