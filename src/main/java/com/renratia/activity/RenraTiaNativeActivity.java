/*
 * Hosts a Unity player inside a NativeActivity and hands nearly all lifecycle, window, key and
 * result callbacks to a RenraTiaUnityInterface. Most callbacks run a before-super hook, then the
 * framework method, then an after-super hook, so the interface can act on each side of the
 * platform's own handling. The interface also creates the UnityPlayer and stores it here through
 * setUnityPlayer, then reads it back through getUnityPlayer. Pausing additionally posts an
 * OnPauseEvent on the default EventBus.
 */
package com.renratia.activity;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.renratia.Logging;
import com.renratia.events.Events;
import com.renratia.tracking.SessionTrackedActivity;
import com.renratia.utils.ScreenOrientationManager;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;

/**
 * A basic stub for Toca Boca Unity apps. It gets all its logic from RenraTiaUnityInterface.
 * If the functionality of the Unity app needs to be changed that is the class to change.
 *
 * This container is based on NativeActivity.
 */
public class RenraTiaNativeActivity extends NativeActivity implements ObservableActivity, SessionTrackedActivity, RenraTiaUnityInterface.UnityContainer {

	private static final String TAG = RenraTiaNativeActivity.class.getSimpleName();
	/**
	 * Stays null until onCreateBeforeSuper creates the player and passes it to setUnityPlayer.
	 */
	private UnityPlayer mUnityPlayer;
	private RenraTiaUnityInterface unityInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ScreenOrientationManager.setScreenOrientation(this);
		unityInterface = new RenraTiaUnityInterface();

		// Must precede super.onCreate: this hook creates the player and requests the no-title
		// window feature, which Android only accepts before content is set.
		unityInterface.onCreateBeforeSuper(this);
		super.onCreate(savedInstanceState);
		unityInterface.onCreateAfterSuper();
	}

	@Override
	protected void onStart() {
		super.onStart();
		unityInterface.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unityInterface.onStop();
	}

	@Override
	public UnityPlayer getUnityPlayer(){
		return mUnityPlayer;
	}

	@Override
	public void setUnityPlayer(UnityPlayer player){
		mUnityPlayer = player;
	}

	@Override
	public RenraTiaUnityInterface getUnityInterface(){
		return unityInterface;
	}

	@Override
	protected void onDestroy() {
		// Without an interface only the framework teardown runs; otherwise listeners get DESTROY
		// first, and after super the player quits.
		if(unityInterface!=null){
			unityInterface.onDestroyBeforeSuper();
			super.onDestroy();
			unityInterface.onDestroyAfterSuper();
		}
		else{
			super.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		Logging.log(TAG, "Posting OnPauseEvent()");
		// Posted before the interface notifies its pause listeners, abandons audio focus and
		// pauses the player.
		EventBus.getDefault().post(new Events.OnPauseEvent());

		unityInterface.onPauseBeforeSuper();
		super.onPause();
		unityInterface.onPauseAfterSuper();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		unityInterface.onResumeBeforeSuper();
		super.onResume();
		unityInterface.onResumeAfterSuper();
	}

	private void logConfiguration(String msg, Configuration conf){
		// no impl
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig){
		unityInterface.onConfigurationChangedBeforeSuper(newConfig);
		super.onConfigurationChanged(newConfig);
		unityInterface.onConfigurationChangedAfterSuper(newConfig);
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		unityInterface.onWindowFocusChangedBeforeSuper(hasFocus);
		super.onWindowFocusChanged(hasFocus);
		unityInterface.onWindowFocusChangedAfterSuper(hasFocus);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Never reaches super: a back key is swallowed when a back listener is set, and every
		// other key goes to the Unity player.
		return unityInterface.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		boolean keyUpLog = unityInterface.onKeyUp(keyCode, event);
		Logging.log(TAG, "onKeyUp returns: " + (keyUpLog ? "true" : "false"));
		return keyUpLog;
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs only when no back listener is set or the listener reports
		// it did nothing.
		if(!unityInterface.onBackPressed()){
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarded only if an observer was set through setActivityObserver.
		unityInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setActivityObserver(ActivityObserver observer) {
		unityInterface.setActivityObserver(observer);
	}



}
