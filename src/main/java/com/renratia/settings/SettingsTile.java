/*
 * Shows a settings image button in the top-right corner of the activity's content and forwards its
 * taps through UnityMessenger. ShowSettingsTile builds the ImageView on its first call and
 * afterwards only makes it visible again, while HideSettingsTile sets it GONE; both hand their
 * view work to the UI thread. The constructor registers the tile for lifecycle events so that a
 * resume relays it out. The activity, tile, activityIsAlive and isEnabled state it reads is
 * inherited from Tile.
 */
package com.renratia.settings;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renratia.Logging;
import com.renratia.R;
import com.renratia.activity.RenraTiaUnityInterface;
import com.renratia.utils.UnityMessenger;
import com.renratia.utils.ViewUtil;
import com.renratia.view.Tile;

/**
 * Settings menu tile.
 * 
 */

public class SettingsTile extends Tile implements RenraTiaUnityInterface.LifecycleEventListener {

	private static final String TAG = SettingsTile.class.getSimpleName();

	boolean clickable = true;
	/**
	 * Time of the last accepted click in milliseconds; the constructor seeds it with the current
	 * time, so clicks in the first second after construction are dropped as well.
	 */
	private long lastClick;
 	private String url;
	
	public SettingsTile(Activity currentActivity) {
		super();
		this.activity = currentActivity;
		this.url = null;
		this.lastClick = System.currentTimeMillis();

		init();
	}

	/**
	 * Registers for lifecycle callbacks only when a RenraTiaUnityInterface is found for the
	 * activity; without one, onActivityResume is never delivered here.
	 */
	private void init() {
		RenraTiaUnityInterface unityInterface = RenraTiaUnityInterface.getInstanceFromActivity(activity);
		if (unityInterface != null)
			unityInterface.addLifecycleEventListener(this);
	}
	
	public void ShowSettingsTile() {
		Logging.log(TAG, "SettingsTile.ShowSettingsTile(): ShowSettingsTile called.");
		// Returns without queuing any work when the activity is gone or the tile already shows, so
		// repeated calls cannot attach a second view.
		if (!activityIsAlive || tileIsVisible()) { logState(TAG); return; }

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Logging.log(TAG, "SettingsTile.ShowSettingsTile(): Adding tile to root view.");
				// The ImageView is built and attached only once; later calls skip straight to
				// making the existing view visible.
				if (tile == null) {
							Logging.log(TAG, "SettingsTile.ShowSettingsTile(): Initializing tile: "
									+ url);
							tile = new ImageView(activity);

							// create image view
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							
							// Converts 10 dp to pixels for the outer margin; at a density of 2.0
							// this gives 20 px, and the cast drops any fraction.
							int dpSidePadding = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 10,
									activity.getResources().getDisplayMetrics());
							lp.setMargins(dpSidePadding, dpSidePadding, dpSidePadding, dpSidePadding);
									
							lp.gravity = Gravity.TOP | Gravity.RIGHT;
							tile.setLayoutParams(lp);
							int padding = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 4, activity
											.getResources().getDisplayMetrics());
							tile.setPadding(padding, padding, padding, padding);
							tile.setScaleType(ImageView.ScaleType.CENTER);
							tile.setBackgroundColor(Color.TRANSPARENT);
							tile.setImageResource(R.drawable.settings);
					
							// add touch listener
							tile.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Drops taps less than 1000 ms after the last accepted one:
									// with lastClick at 5000, a tap at 5800 is ignored and a tap
									// at 6000 goes through; ignored and disabled taps leave
									// lastClick unchanged.
									if (System.currentTimeMillis() - lastClick < 1000) 
										return;

						            if (!isEnabled) {
						 			    Logging.log(TAG, "Tile not enabled, ignoring click.");
						                return;
						            }
						            
						            lastClick = System.currentTimeMillis();
						           	UnityMessenger.sendMessage("TocaGrowTool", "OnSettingsTap", "OK");
									
								}
								
							});
							
							ViewGroup rootView = activity.findViewById(android.R.id.content);
							// Attaches the tile to the parent of the view that
							// ViewUtil.getLeafView returns for the content root, making the tile a
							// sibling of that view.
							ViewGroup tileContainer = (ViewGroup) ViewUtil.getLeafView(rootView).getParent();
							tileContainer.addView(tile);
							Logging.log(TAG, "Tile added to tileContainer.");

				}
				// Runs on every show, which reverses the GONE set by HideSettingsTile.
				tile.setVisibility(View.VISIBLE);
				Logging.log(
						TAG,
						"Settings tile. Calling animate. Current dimensions h: "
								+ tile.getHeight() + ", w: "
								+ tile.getWidth());

			}
		});
	}
	
	public void HideSettingsTile() {
		Logging.log(TAG, "HideSettingsTile called.");
		if (activityIsAlive && tileIsVisible()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Logging.log(TAG, "Hiding Settingstile on UI Thread.");
					tile.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void relayout() {
		// Skips the relayout while the tile is not yet built or is fully transparent.
		if (tile != null && tile.getAlpha() > 0) {

			activity.runOnUiThread(new Runnable() {
				public void run() {
					tile.invalidate();
					tile.requestLayout();
				}
			});
		}
	}
	
	@Override
	public void onActivityResume() {
		Logging.log(TAG, "onActivityResume()");
		if (tile != null)
			relayout();
	}

	@Override
	public void onActivityPause() {
		Logging.log(TAG, "onActivityPause()");
	}

	@Override
	public void onActivityDestroy() {
		Logging.log(TAG, "onActivityDestroy()");
	}
}
