package com.TalbeMex.WhizPSM.OtherInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.TalbeMex.WhizPSM.OtherInfo.TellAFriend.CWhizShare;
import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.panicalarm.R;

import org.junit.Test;

public class CWhizShareTest extends WhizTestBase {

	private CWhizShare share;

	private String Send(String user, String userRetype, String friend, String friendRetype) throws Exception {
		int[] ids = { R.id.txtEmailUser, R.id.txtEmailUserRetype, R.id.txtEmailFriend, R.id.txtEmailFriendRetype };
		String[] values = { user, userRetype, friend, friendRetype };
		for (int i = 0; i < ids.length; i++)
			((EditText) share.findViewById(ids[i])).setText(values[i]);
		share.findViewById(R.id.btnSend).performClick();
		// A started activity means the mail went out, shown by null; otherwise the dialog's
		// message is returned.
		return shadowOf(app).peekNextStartedActivity() == null ? DialogMessage() : null;
	}

	@Test
	public void TellAFriend() throws Exception {
		share = Start(CWhizShare.class);
		// A trailing space in the retype is still accepted.
		assertNull(Send("ana@example.com", "ana@example.com ", "bo@example.org", "bo@example.org"));
		// A successful send closes the screen.
		assertTrue(share.isFinishing());
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "bo@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("ana@example.com recommends "));
	}

	@Test
	public void ChecksOfTheAddresses() throws Exception {
		share = Start(CWhizShare.class);
		// Each case breaks one rule, so its message is the first check that fails.
		assertEquals("Please enter your Email Id.", Send("", "ana@example.com", "bo@example.org", "bo@example.org"));
		assertEquals("Please retype your friend's Email Id.", Send("ana@example.com", "ana@example.com", "bo@example.org", ""));
		// An address without a dot after the @ is not valid.
		assertEquals("Please enter valid Email Id.", Send("an@example", "an@example", "bo@example.org", "bo@example.org"));
		assertEquals("Please enter valid Email Id of your friend.", Send("ana@example.com", "ana@example.com", "bo@org", "bo@org"));
		assertEquals("Your Email Id and its retype should be same.", Send("ana@example.com", "an@example.com", "bo@example.org", "bo@example.org"));
		assertEquals("Your friend's Email Id and its retype should be same.", Send("ana@example.com", "ana@example.com", "bo@example.org", "b@example.org"));
	}
}
