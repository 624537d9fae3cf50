/*
 * Keeps a list of map markers and, when one is tapped while the "is_wipe_enable" preference is
 * false, opens a dialog showing the item's snippet. The dialog's "Wipe Data" button broadcasts a
 * "wipe_data" intent carrying the item's title as "phone_no". addOverlay appends an item and
 * repopulates, so the base class rereads size() and createItem().
 */
package com.TalbeMex.WhizPSM.MapSetting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * This class handles the overlays items, such as add overlay and on tap functionality. 
 * 
 *
 */
public class CWhizOverlay extends ItemizedOverlay {

	final String TAG = "WhizPSM-Overlay";
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	/**
	 * Stays null with the one-argument constructor, yet the tap dialog and broadcast both use it,
	 * so tappable overlays need the two-argument constructor.
	 */
	CWhizMap mContext;
	String errMsgString;

	public CWhizOverlay(Drawable defaultMarker) {
		// boundCenterBottom sets the marker bounds so the bottom centre of the image sits on the
		// item's point.
		super(boundCenterBottom(defaultMarker));
	}

	public CWhizOverlay(Drawable defaultMarker, CWhizMap context) {
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must follow each add so the overlay rereads size() and createItem() and draws
		// the new item.
		populate();
	}

	/**
	 * Function called when tapping on the overlay to get the phone details and show that in alert dialog 
	 */

	@Override
	protected boolean onTap(int index) {
		boolean isWipeEnable  = CUtility.GetBooleanPreference("is_wipe_enable", CUtility.mySharedPreferences);
		Log.i("onTap", "isWipeEnable: " + isWipeEnable);
		// With wipe already enabled no dialog opens, but the tap is still consumed by returning
		// true.
		if(!isWipeEnable)
		{
			OverlayItem item = mOverlays.get(index);
			showDialogOnTap(item.getTitle(), item.getSnippet());
		}
		return true;
	}

	private Dialog showDialogOnTap( final String title, String message) {

		LayoutInflater factory = LayoutInflater.from(mContext);
		final View textEntryView = factory.inflate(R.layout.map_dialog,null);
		AlertDialog.Builder mapDialog = new AlertDialog.Builder(mContext)
		.setCancelable(true);
		mapDialog.setView(textEntryView);
		mapDialog.setTitle(title);
		TextView messageTextView = (TextView) textEntryView.findViewById(R.id.message);
		messageTextView.setText(message);
		mapDialog.setPositiveButton("Wipe Data", new DialogInterface.OnClickListener() 	{
			public void onClick(final DialogInterface dialog, final int which)
			{
				Intent intent = new Intent("wipe_data");
				// The item title is sent as the phone number, so items must be titled with it.
				intent.putExtra("phone_no", title);
				mContext.sendBroadcast(intent);
			}
		});
		mapDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 	{
			public void onClick(final DialogInterface dialog, final int which){}
		});
		
		return mapDialog.show();
	}
}
