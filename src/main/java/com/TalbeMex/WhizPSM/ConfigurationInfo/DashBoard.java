/*
 * Signs the user in to a configured website by posting stored credentials into a WebView, then
 * keeps all browsing inside that WebView and shows a progress dialog until a page settles.
 * MyWebClient drives the shared state: the redirect and loadingFinished flags decide when the
 * dialog may close, and each finished page updates currentUrl and loginPage. Reaching a login.aspx
 * page or hitting a load error opens dialog 1, whose text onPrepareDialog picks and whose buttons
 * lead back to WhizSecureClient. The user_logged_in preference links the screens: logout and the
 * dialog's OK clear it, and onResume closes the activity when it is false.
 */
package com.TalbeMex.WhizPSM.ConfigurationInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;

public class DashBoard extends Activity {

	/**
	 * onOptionsItemSelected switches on these ids; the menu shows settings, refresh and log out in
	 * the order they are added, not in id order.
	 */
	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_LOG_OUT = Menu.FIRST + 1;
	private static final int MENU_REFRESH = Menu.FIRST + 2;
	private static final String TAG = "DashBoard";
	// flag for page redirection 
	private boolean redirect = false;
	// flag for page loading
	private boolean loadingFinished = false;
	private WebView webView;
	private ProgressDialog prDialog;
	/**
	 * Address the sign-in form is posted to, taken from the website_url preference.
	 */
	private String loginUrl;
	/**
	 * Last page that finished loading while the activity was not finishing; Refresh reloads it,
	 * and the field stays null until the first page finishes.
	 */
	private String currentUrl;
	/**
	 * True when the last finished page address contains login.aspx; it makes onPrepareDialog show
	 * the session-expired text.
	 */
	private boolean loginPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginUrl = "";

		// requestWindowFeature must run before setContentView or the platform rejects it; it
		// enables the title-bar spinner that setProgressBarIndeterminateVisibility toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_dash_board);
		setProgressBarIndeterminateVisibility(true);

		prDialog = new ProgressDialog(this);
		prDialog.setMessage("Loading...");
		// Back cannot dismiss the dialog, so it closes only through cancel() in onPageFinished.
		prDialog.setCancelable(false);
		webView = (WebView) findViewById(R.id.webViewURL);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// MyWebClient keeps link navigation inside this WebView and drives the progress dialog and
		// the session-expiry check.
		webView.setWebViewClient(new MyWebClient());
		String websiteUrl = CUtility.GetStringPreference(
				"website_url", CUtility.mySharedPreferences);
		String username = CUtility.GetStringPreference("user_name",
				CUtility.mySharedPreferences);
		String password = CUtility.GetStringPreference("password",
				CUtility.mySharedPreferences);
		// the sign-in goes as a form in the request body, not in the address
		loginUrl = websiteUrl;
		// Uri.encode percent-escapes both values so an & or = in a username or password cannot
		// split the form fields; for example a password a&b is sent as a%26b.
		String postData = "username=" + Uri.encode(username)
				+ "&password=" + Uri.encode(password);

		prDialog.show();
		// postUrl sends postData as a POST body; getBytes() uses the default charset, which does
		// not matter here because Uri.encode output is plain ASCII.
		webView.postUrl(loginUrl, postData.getBytes());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so if user_logged_in was cleared while this activity
		// was in the background, the dashboard closes instead of showing a stale session.
		boolean status = CUtility.GetBooleanPreference(
				"user_logged_in", CUtility.mySharedPreferences);
		if (!status) {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.menu_settings);
		menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.menu_refresh);
		menu.add(Menu.NONE, MENU_LOG_OUT, Menu.NONE, R.string.menu_log_out);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		Intent itent;
		switch (item.getItemId()) {
		case MENU_SETTINGS: {
			itent = new Intent(this, WhizLogSetting.class);
			itent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(itent);
		}
			break;

		case MENU_REFRESH: {
			prDialog.show();
			// Reloads the last finished page; the dialog is shown again and closed by
			// onPageFinished.
			webView.loadUrl(currentUrl);
		}
			break;

		case MENU_LOG_OUT: {
			// Logging out clears both stay_loged_in and user_logged_in before returning; CLEAR_TOP
			// removes activities stacked above an existing WhizSecureClient.
			setStayLogedIn(false);
			CUtility.SetBooleanPreference("user_logged_in", false,
					CUtility.mySharedPreferences);
			itent = new Intent(this, WhizSecureClient.class);
			itent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itent);
			finish();
		}
			break;

		default:
			return false;
		}
		return true;
	}

	/**
	 * The id passed to showDialog is not checked: every id builds this same connection-error
	 * dialog, and onPrepareDialog swaps its text when the session has expired.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
		infoDialog.setTitle("Info");
		infoDialog.setMessage("Unable to connect, please check your internet.");
		infoDialog.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// OK clears user_logged_in so the user must sign in again, then returns to
						// WhizSecureClient.
						CUtility.SetBooleanPreference(
								"user_logged_in", false,
								CUtility.mySharedPreferences);
						Intent itent = new Intent(DashBoard.this,
								WhizSecureClient.class);
						itent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(itent);
						finish();
					}
				});

		// Dismissing with Back also returns to WhizSecureClient but leaves user_logged_in
		// unchanged.
		infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Intent itent = new Intent(DashBoard.this,
						WhizSecureClient.class);
				itent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(itent);
				finish();
			}
		});

		return infoDialog.create();
	}

	/**
	 * Runs before each showing of the cached dialog; the message is replaced only while loginPage
	 * is true.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		AlertDialog dlg = (AlertDialog) dialog;
		if (loginPage) {
			dlg.setMessage("Session Expired, please login again.");

		}
	}

	/**
	 * Writes stay_loged_in into the WHIZPREF file with commit(), which writes synchronously before
	 * logout moves on.
	 */
	public void setStayLogedIn(boolean login) {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				CUtility.WHIZPREF, Activity.MODE_PRIVATE);
		SharedPreferences.Editor aEditor = mySharedPreferences.edit();
		aEditor.putBoolean("stay_loged_in", login);
		aEditor.commit();
	}

	private class MyWebClient extends WebViewClient {

		/**
		 * Returning true after loadUrl keeps every followed link in this WebView; the currentUrl
		 * parameter hides the field of the same name.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String currentUrl) {
			Log.d(TAG, "shouldOverrideUrlLoading()..");
			// load every link inside this WebView
			if (!loadingFinished) {
				// A navigation that arrives before the previous page finished marks a redirect, so
				// the next onPageFinished is treated as the abandoned page's.
				redirect = true;
			}
			loadingFinished = false;
			setProgressBarIndeterminateVisibility(true);
			view.loadUrl(currentUrl);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each page start marks loading as unfinished again.
			loadingFinished = false;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String currentUrl) {
			// Trace: a link followed mid-load sets redirect; the first onPageFinished then sees
			// redirect true, keeps the dialog and clears the flag; the next onPageFinished finds
			// redirect false, sets loadingFinished and cancels the dialog.
			if (!redirect) {
				loadingFinished = true;
			}
			if (loadingFinished && !redirect) {
				if (prDialog != null) {
					prDialog.cancel();
					setProgressBarIndeterminateVisibility(false);
				}
			} else {
				redirect = false;
			}
			// Fits the page width to the screen and honours viewport tags, reapplied after each
			// page.
			view.getSettings().setLoadWithOverviewMode(true);
			view.getSettings().setUseWideViewPort(true);
			// The server's login page appearing means the session is no longer valid.
			loginPage = (currentUrl.contains("login.aspx") ? true : false);
			// Skips the dialog and the URL update once the activity is finishing, for example
			// after logout.
			if (!isFinishing()) {
				if (loginPage) {
					showDialog(1);
				}
				// The parameter hides the field, hence the explicit outer-instance reference.
				DashBoard.this.currentUrl = currentUrl;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(TAG, "onReceivedError()..");
			// A load error opens the same dialog as an expired session, showing the connection
			// message unless loginPage is still true from the last page.
			if (!isFinishing()) {
				showDialog(1);
			}

		}
	}
}
