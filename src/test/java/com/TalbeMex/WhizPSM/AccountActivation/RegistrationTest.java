package com.TalbeMex.WhizPSM.AccountActivation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.widget.EditText;

import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.panicalarm.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class RegistrationTest extends WhizTestBase {

	@Test
	public void RegisterPhone() throws Exception {
		prefs.edit().putBoolean("full_tour_shown", true).commit();
		Choice choice = Start(Choice.class);
		PointAtServer();
		((EditText) choice.findViewById(R.id.txtPhoneNum)).setText("5551234");
		((EditText) choice.findViewById(R.id.txtFirstName)).setText("Ana");
		((EditText) choice.findViewById(R.id.txtLastName)).setText("Ruiz");
		((EditText) choice.findViewById(R.id.txtEmail)).setText("ana@example.com");
		choice.findViewById(R.id.btnAccountSubmit).performClick();

		Intent admin = shadowOf(choice).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());

		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		WaitFor(() -> prefs.getBoolean("cnu_completed", false));
		assertEquals(4, prefs.getInt("cnu_response_status", 0));
		assertNotNull(MailedPassword("ana@example.com"));
		WaitFor(() -> prefs.getBoolean("is_active", false));
	}
}
