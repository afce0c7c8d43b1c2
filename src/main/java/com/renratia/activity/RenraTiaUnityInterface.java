package com.renratia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.renratia.Logging;
import com.renratia.R;
import com.renratia.broadcast.ZioskResetReceiver;
import com.renratia.plugin.AndroidDeviceInfo;
import com.renratia.plugin.Tracker;
import com.renratia.tracking.AnalyticsSessionTracker;
import com.renratia.utils.ResourceUtil;
import com.renratia.utils.UnityMessenger;
import com.renratia.utils.ViewUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lifecycle glue between a container activity and its UnityPlayer. The container must implement
 * UnityContainer, and onCreateBeforeSuper must run first, because every other method dereferences
 * activity, unityContainer or the listener sets it initialises.
 */
public class RenraTiaUnityInterface {

    /**
     * Interface for a class that needs to know whenever the android system changes some of the
     * conditions around the application container. This can be screen size, rotation etc.
     */
    public interface UIChangeListener
    {
        public void uiChanged(int change);
        public void configurationChanged(Configuration newConfiguration);
    }

    /**
     * This is a simple interface that mids the two divergent life cycle implementations in a common place.
     * Mid tier events will be forwarded via this interface to the classes which have implemented this interface.
     */
    public interface LifecycleEventListener
    {
        /**
         * The order of notifications is the following
         * RESUME|PAUSE|DESTROY
         */
        public static final int RESUME = 1;
        public static final int PAUSE = 2;
        public static final int DESTROY = 3;



        /**
         * Called right before the activity resumes
         */
        public void onActivityResume();
        /**
         * Called right before the activity pauses
         */
        public void onActivityPause();
        /**
         * Called right before the activity gets destroyed
         */
        public void onActivityDestroy();

    }

    /**
     * This is a simple interface that should be implemented by any class that wants to react to
     * back button events.
     */
    public interface BackButtonListener
    {
        /**
         * A call to inform the implementing class that the back button has been pressed and that
         * it should execute all the logic it needs to.
         * @return true if logic was executed or false if nothing was done by this method call
         */
        public boolean onBackButtonPressed();

    }


    /**
     * Implemented by the hosting activity so this class can store and fetch the UnityPlayer and so
     * getInstanceFromActivity can find the interface.
     */
    interface UnityContainer{

        public UnityPlayer getUnityPlayer();

        public void setUnityPlayer(UnityPlayer player);


        public RenraTiaUnityInterface getUnityInterface();
    }

    private static final String TAG = RenraTiaUnityInterface.class.getSimpleName();


    /**
     * Holds the most recently constructed interface; __thalesHack reaches the instance only
     * through this field.
     */
    private static RenraTiaUnityInterface instance;
    // whether the unity player should be resumed when the activity resumes.
    private boolean shouldResumeUnity = true;



    // the activity this unity instance is contained within.
    private Activity activity;

    private UnityContainer unityContainer;

    private AudioManager mAudioManager;
    private ActivityObserver mObserver;
    private Set<UIChangeListener> uiChangeListeners;
    private Set<LifecycleEventListener> lifeCycleEventListeners;
    private ZioskResetReceiver zioskResetReceiver;
    // Backbutton listener implementation
    private BackButtonListener backButtonListener;
    /**
     * Any loss, ducking included, makes the listener give up focus entirely instead of ducking,
     * and Unity is told "AUDIOFOCUS_LOSS".
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {

            String msg;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    msg = "AUDIOFOCUS_LOSS";
                    UnityMessenger.sendMessage("TocaGrowTool", "OnAudioFocusChange", msg);

                    abandonAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    msg = "AUDIOFOCUS_GAIN";
                    UnityMessenger.sendMessage("TocaGrowTool", "OnAudioFocusChange", msg);
                    break;
            }
        }
    };



    /**
     * Returns null for a null activity or one that does not implement UnityContainer.
     */
    public static RenraTiaUnityInterface getInstanceFromActivity(Activity containerActivity){
        if(containerActivity != null && containerActivity instanceof UnityContainer){
            return ((UnityContainer)containerActivity).getUnityInterface();
        }
        return null;
    }


    /**
     * Each new interface replaces the static instance, so only the latest one is reachable
     * statically.
     */
    public RenraTiaUnityInterface(){
        instance = this;

    }


    /**
     * To be called from the activity that contains the base class for the unity activity. Similar to onCreate.
     */
	public void onCreateBeforeSuper(Activity containerActivity) {

		activity = containerActivity;
        unityContainer = (UnityContainer)activity;

        // The player is created and handed to the container before super.onCreate, so the getters
        // return it from then on.
        unityContainer.setUnityPlayer(new UnityPlayer(activity));

        // The OBB lookup reads the static instance set by the constructor and the player set just
        // above, so it must stay after both.
        if(ResourceUtil.getResourceBoolean(containerActivity, "build_for_thales")){
            __thalesHack();
        }

        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(ResourceUtil.getResourceBoolean(containerActivity, "build_for_ziosk")) {
			zioskResetReceiver = new ZioskResetReceiver();
			zioskResetReceiver.start(activity);
		}

	}

    public void onCreateAfterSuper(){
        UnityPlayer unityPlayer =  unityContainer.getUnityPlayer();

        // Passing null detaches NativeActivity from the window surface so the Unity view can draw
        // into it.
        activity.getWindow().takeSurface(null);
        activity.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        activity.getWindow().setFormat(PixelFormat.RGB_565);
        // Set the window bg color to white
        activity.getWindow().setBackgroundDrawableResource(android.R.color.white);

        // The mode defaults to 1 when the player settings do not contain "gles_mode".
        int glesMode = unityPlayer.getSettings().getInt("gles_mode", 1);
        unityPlayer.init(glesMode, false);

        View playerView = unityPlayer.getView();
        playerView.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        playerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        activity.setContentView(playerView);

        if(ResourceUtil.getResourceBoolean(activity, "build_for_panasonic") || ResourceUtil.getResourceBoolean(activity, "build_for_thales")){
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        playerView.requestFocus();
        mAudioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);

        // The lifecycle set is only created here, so adding a lifecycle listener before
        // onCreateAfterSuper throws.
        lifeCycleEventListeners = new HashSet<LifecycleEventListener>();

        // This also creates uiChangeListeners; add/removeUIChangeListener and
        // onConfigurationChangedBeforeSuper throw before it has run.
        SetupUiChangeListener();
		AnalyticsSessionTracker.init(this.activity);

        requestAudioFocus();

        // on x86 and some ARM architectures add the x86 view hack to the activity.
        String arch = AndroidDeviceInfo.getArchitecture();
        // Match is by substring, so any architecture string containing "x86", "i686" or "armv7l"
        // gets the overlay.
        if(arch != null && (arch.contains("x86") || arch.contains("i686") || arch.contains("armv7l"))) x86Hack(activity);
    }



	public void onStart() {
        requestAudioFocus();
	}

	public void onStop() {
        abandonAudioFocus();
	}




    /**
     * Adds a UI Change listener to be notified of system wide UI changes. see @UIChangeListener for details
     */
    public void addUIChangeListener(UIChangeListener listener){

        uiChangeListeners.add(listener);

    }
    /**
     * Removes a UI Change listener to be notified of system wide UI changes. see @UIChangeListener for details
     */
    public void removeUIChangeListener(UIChangeListener listener){

        uiChangeListeners.remove(listener);

    }

    /**
     * Adds a Lifecycle Event listener to be notified of onResume and onPause events. This is useful for activated
     * and deactivating listeners in a mid tier class.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener)
    {
        lifeCycleEventListeners.add(listener);
    }
    /**
     * Removes a Lifecycle Event listener to be notified of onResume and onPause events. This is useful for activated
     * and deactivating listeners in a mid tier class.
     */
    public void removeLifecycleEventListener(LifecycleEventListener listener)
    {

        lifeCycleEventListeners.remove(listener);
    }

    /**
     * This allows the user to add a listener that will get notified whenever the user hits the back button. The listener is
     * responsible of carrying out any app logic they want and are allowed to swallow the event if needed.
     */
    public void setBackButtonListener(BackButtonListener listener){
        backButtonListener = listener;
    }



    /**
     * Call before the super onDestroy.
     */
    public void onDestroyBeforeSuper(){
        /// notify listeners
        callLifeCycleListeners(LifecycleEventListener.DESTROY);

		// Only ziosk builds create the receiver; it is cleared so a second call does not stop it
		// twice.
		if(zioskResetReceiver!=null){
			zioskResetReceiver.stop();
		}
		zioskResetReceiver = null;
    }

    /**
     * Invoke the super onDestroy first.
     */
    public void onDestroyAfterSuper(){
        abandonAudioFocus();
        // The player may already have been quit in onPauseBeforeSuper when the activity was
        // finishing, so quit can run twice.
        unityContainer.getUnityPlayer().quit();
    }

    public void onPauseBeforeSuper(){

        // notify listeners
        callLifeCycleListeners(LifecycleEventListener.PAUSE);

		if (Adjust.isEnabled()){
			Adjust.onPause();
		}

        // Tracking failures are logged and ignored so they cannot stop the pause sequence below.
        try
        {
            // Send any cached tracking data before pausing.
            Tracker.sendCachedData();
        }
        catch(Exception ex)
        {
            Log.i("spx", " spxed " + ex.getMessage() + " \n ");
        }

        abandonAudioFocus();
		unityContainer.getUnityPlayer().pause();
		// When the activity is finishing the player is quit here, during pause, as well as in
		// onDestroyAfterSuper.
		if (activity.isFinishing()){
			if(unityContainer.getUnityPlayer() != null) {
                unityContainer.getUnityPlayer().quit();
			}
		}


    }
    public void onPauseAfterSuper(){
        abandonAudioFocus();
    }

    public void onResumeBeforeSuper(){
		Adjust.onResume();
        callLifeCycleListeners(LifecycleEventListener.RESUME);
    }
    public void onResumeAfterSuper(){
        requestAudioFocus();
        ViewUtil.enableImmersive(activity);
        // Turned off by pauseUnity, so a pause requested from code holds across activity resumes
        // until resumeUnity is called.
        if(shouldResumeUnity){
            unityContainer.getUnityPlayer().resume();
        }
    }

    /**
     * Safely pauses Unity. This should generally not be called unless it is invoked from the background thread
     * since it will schedule a task that will be ran on the main ui thread.
     */
    public void pauseUnity(Activity context){
        Logging.log(TAG, "pauseUnity");
        // The flag is set right away, but the pause runs later on the UI thread.
        shouldResumeUnity = false;
        context.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                unityContainer.getUnityPlayer().pause();
            }
        });
    }

    /**
     * Safely resumes Unity. This should generally not be called unless it is invoked from the background thread
     * since it will schedule a task that will be ran on the main ui thread.
     */
    public void resumeUnity(Activity context){
        Logging.log(TAG, "resumeUnityFromBackgroundThread");
        shouldResumeUnity = true;
        context.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                unityContainer.getUnityPlayer().resume();
            }
        });
    }


    /**
     * Calls the life cycle listeners with the parameter that ie passed in.
     */
    private void callLifeCycleListeners(int event)
    {
        // Guards the call from onDestroy or onPause happening before onCreateAfterSuper has
        // created the set.
        if (lifeCycleEventListeners != null && lifeCycleEventListeners.size() > 0)
        {
            // The listeners are a HashSet, so they are notified in no fixed order, and a listener
            // that adds or removes a listener during the callback would break this iteration.
            for(LifecycleEventListener listener : lifeCycleEventListeners)
            {
                if (listener != null)
                {
                    switch (event) {
                        case LifecycleEventListener.PAUSE:
                            listener.onActivityPause();
                            break;
                        case LifecycleEventListener.RESUME:
                            listener.onActivityResume();
                            break;

                        case LifecycleEventListener.DESTROY:
                            listener.onActivityDestroy();
                            break;
                    }
                }
            }
        }
    }


    /**
     * Adds an eventlistener to the windows ui change listener that will notify any interested parties
     * that the UI has changed.
     */
    private void SetupUiChangeListener()
    {
        uiChangeListeners = new HashSet<UIChangeListener>();

        View decorView = activity.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {

            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // Listeners are told about every visibility change before immersive mode is
                // reapplied.
                for (UIChangeListener listener : uiChangeListeners)
                {
                    if (listener != null)
                    {
                        listener.uiChanged(visibility);
                    }
                }
                // The fullscreen bit being clear means the system bars came back, so immersive
                // mode is enabled again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                {
                    /**
                     * We have changed to visible store so we want to trigger an immersive mode enable
                     */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        Logging.log(TAG, "onSystemUiVisibilityChange() -> Enabling Immersive Again");
                        ViewUtil.enableImmersive(activity);
                    }

                }
                else
                {
                    /**
                     * Lets log this state for debugging purposes
                     */
                    switch (visibility)
                    {
                   	 /*
                   	  * Possible values for visibility:
                   	  * SYSTEM_UI_FLAG_VISIBLE - 0; only present in code
                   	  * SYSTEM_UI_FLAG_LOW_PROFILE - 1
                   	  * SYSTEM_UI_FLAG_HIDE_NAVIGATION - 2
                   	  * SYSTEM_UI_FLAG_FULLSCREEN - 4 - no listener for this (see if condition above)
                   	  */
                        case View.SYSTEM_UI_FLAG_LOW_PROFILE:
                            Logging.log(TAG, "onSystemUiVisibilityChange(System UI Flag Low Profile");
                            break;
                        case View.SYSTEM_UI_FLAG_HIDE_NAVIGATION:
                            Logging.log(TAG, "onSystemUiVisibilityChange(System UI Flag Hide Navigation");
                            break;
                        default:
                            Logging.log(TAG, "onSystemUiVisibilityChange(" + visibility + ")");
                            break;
                    }
                }
            }
        });
    }

    /**
     * On pre configuration changed we will catch the configuration changed event and broadcast it in case there is any interest in the change
     */
    public void onConfigurationChangedBeforeSuper(Configuration newConfig){
        // Unlike the system UI callback, entries are not null-checked here; a null listener
        // throws.
        if (uiChangeListeners.size() > 0)
        {
            for(UIChangeListener listener :uiChangeListeners)
            {
                listener.configurationChanged(newConfig);
            }
        }
    }

    public void onConfigurationChangedAfterSuper(Configuration newConfig){
        unityContainer.getUnityPlayer().configurationChanged(newConfig);
    }

    public void onWindowFocusChangedBeforeSuper(boolean hasFocus){
        if(hasFocus){
            ViewUtil.enableImmersive(activity);
        }
    }
    public void onWindowFocusChangedAfterSuper(boolean hasFocus){
        unityContainer.getUnityPlayer().windowFocusChanged(hasFocus);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        // swallow the back button input
        if(keyCode == KeyEvent.KEYCODE_BACK && backButtonListener!=null){
            Logging.log(TAG, "onKeyDown("+keyCode+", "+event.getAction()+") -> Swallowing input to not let it propagate.");
            return true;
        }
        return unityContainer.getUnityPlayer().onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event){
        // check against the back
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Logging.log(TAG, "onKeyUp("+keyCode+", "+event.getAction()+") -> Back button hit");

            // pass it off to any listeners
            if(backButtonListener!= null && backButtonListener.onBackButtonPressed()){
                return true;
            }
        }
        return unityContainer.getUnityPlayer().onKeyUp(keyCode, event);
    }


    public boolean onBackPressed() {
        Logging.log(TAG, "onBackPressed()");
        // False when no listener is set, which lets the activity fall back to the default back
        // handling.
        return (backButtonListener!= null && backButtonListener.onBackButtonPressed());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(mObserver != null){
            mObserver.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Sets the observer that is notified of activity results.
     */
    public void setActivityObserver(ActivityObserver observer){
        mObserver = observer;
    }


    /**
     * Any exception counts as not granted; the result is only advisory because no caller checks
     * it.
     */
    private boolean requestAudioFocus() {
        boolean granted = true;
        try {
            Logging.log(TAG, "Requesting audio focus...");
            int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            granted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
        } catch (Exception e) {
            Logging.logError(TAG, "Exception while requesting Audio Focus.", e);
            granted = false;
        }
        return granted;
    }

    private boolean abandonAudioFocus() {
        boolean abandoned = true;
        try {
            Logging.log(TAG, "Abandoning audio focus...");
            int result = mAudioManager.abandonAudioFocus(mAudioFocusListener);
            // Success is the request code being AUDIOFOCUS_REQUEST_GRANTED; exceptions count as
            // failure.
            abandoned = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
        } catch (Exception e) {
            Logging.logError(TAG, "Exception while abandoning Audio Focus.", e);
            abandoned = false;
        }
        return abandoned;
    }


    /**
     * Failures are printed and ignored, so a build whose OBB is not found still starts.
     */
    public static void __thalesHack() {
        try {
            instance.findAndRegisterThalesOBB();
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | IOException e) {
            e.printStackTrace();
        }
    }

    private void x86Hack(Activity hostActivity){
        Logging.log(TAG, "x86Hack");
        // build a faint image view and attach it to the activity at the bottom left
        final ImageView imageView = new ImageView(hostActivity);
        final FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        vp.setMargins(0, 0, 0, 0);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setImageResource(R.drawable.x86);
        vp.gravity = Gravity.LEFT|Gravity.BOTTOM;
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setAlpha(0.1f);
        imageView.setLayoutParams(vp);
        // The image is put into the parent of the leaf view of the root container, so it is
        // layered over the player view.
        ViewGroup v = ViewUtil.getRootContainer(hostActivity);

        final View topMostView = ViewUtil.getLeafView(v);
        final ViewGroup container = (ViewGroup) topMostView.getParent();

        // Adding the view is posted to the UI thread, so the image appears after this method
        // returns.
        hostActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Logging.log(TAG, "x86 hack pixel added");
                container.addView(imageView);
            }

        });
    }

    private void findAndRegisterThalesOBB() throws IOException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        String obbPath;

        // version code
        int versionCode;
        String packageName = activity.getPackageName();

        String fileName;

        try {
            // Without a version code the OBB file name cannot be built, so the search is
            // abandoned.
            versionCode = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logging.logError(TAG, "OBB registration: Error when trying to find package info");
            return;
        }

        List<String> lookupDirectories = new ArrayList<String>();

        /**
         * Only local directories in the public partition
         * of the device's external storage are examined at this stage.
         */
        boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // The public and private external storage candidates are only added when storage is
        // mounted; the fixed system paths below are always searched.
        if (externalStorageAvailable) {
            final String ANDROID = "/Android";
            final String THALES_EXT_CONTENT_DIR = ANDROID + "/obb/thales/content";
            final String THALES_EXT_CONTENT_DIR_SHORT = ANDROID + "/thales/content";
            final String THALES_EXT_CONTENT_DIR_EXTRA_SHORT = "/thales/content";

            // mount point of public external storage
            String mountPoint = Environment.getExternalStorageDirectory().getCanonicalPath();

            lookupDirectories.add(mountPoint + THALES_EXT_CONTENT_DIR);
            lookupDirectories.add(mountPoint + THALES_EXT_CONTENT_DIR_SHORT);
            lookupDirectories.add(mountPoint + THALES_EXT_CONTENT_DIR_EXTRA_SHORT + ANDROID + "/obb");
            lookupDirectories.add(mountPoint + ANDROID + "/obb");
            lookupDirectories.add(mountPoint + THALES_EXT_CONTENT_DIR_EXTRA_SHORT + ANDROID);
            lookupDirectories.add(mountPoint + ANDROID);
            lookupDirectories.add(mountPoint + THALES_EXT_CONTENT_DIR_EXTRA_SHORT);
            lookupDirectories.add(mountPoint + "/thales");

            /**
             * Same as above block but for the app's private external storage directory.
             */
            File mountPointFile = activity.getExternalFilesDir(null);
            // getExternalFilesDir can return null when storage is unavailable, and the private
            // directory roots are then skipped.
            if (mountPointFile != null) {
                mountPoint = mountPointFile.getCanonicalPath();

                lookupDirectories.add(mountPoint + THALES_EXT_CONTENT_DIR);
                lookupDirectories.add(mountPoint + THALES_EXT_CONTENT_DIR_SHORT);
                lookupDirectories.add(mountPoint + THALES_EXT_CONTENT_DIR_EXTRA_SHORT + ANDROID + "/obb");
                lookupDirectories.add(mountPoint + ANDROID + "/obb");
                lookupDirectories.add(mountPoint + THALES_EXT_CONTENT_DIR_EXTRA_SHORT + ANDROID);
                lookupDirectories.add(mountPoint + ANDROID);
                lookupDirectories.add(mountPoint + THALES_EXT_CONTENT_DIR_EXTRA_SHORT);
                lookupDirectories.add(mountPoint + "/thales");
                lookupDirectories.add(mountPoint);
            }
        }

        // specific to thales
        final String PRODUCT_OBB_DIR = "/system/glibc/Android/obb/thales/content";
        final String PRODUCT_OBB_DIR_SHORT = "/system/glibc/Android/thales/content";
        final String PRODUCT_OBB_DIR_EXTRA_SHORT = "/system/glibc/thales/content";

        lookupDirectories.add(PRODUCT_OBB_DIR);
        lookupDirectories.add(PRODUCT_OBB_DIR_SHORT);
        lookupDirectories.add(PRODUCT_OBB_DIR_EXTRA_SHORT + "/Android/obb");
        lookupDirectories.add(PRODUCT_OBB_DIR_EXTRA_SHORT + "/Android");
        lookupDirectories.add(PRODUCT_OBB_DIR_EXTRA_SHORT);
        lookupDirectories.add("/system/glibc/thales");

        lookupDirectories.add("/thales/content/Android/obb");
        lookupDirectories.add("/thales/content");
        lookupDirectories.add("/thales");
        /*
         * Expected filename format for the main OBB file: 'main.<version>.<package>.obb' */
        fileName = "main." + versionCode + "." + packageName + ".obb";

        // Directories are searched in list order and each one recursively, so the first match wins
        // even when later paths also hold the file.
        for (String directory : lookupDirectories) {
            Log.d(TAG, "***** Looking for " + fileName + " in: " + directory);
            obbPath = findFirstFileRecursively(directory, fileName);
            if (obbPath == null) {
                // also look inside the {packagename} folder
                Log.d(TAG, "***** Looking for " + fileName + " in: " + directory + "/" + packageName);
                // Only when the plain search finds nothing is the package-named subfolder searched
                // as well.
                obbPath = findFirstFileRecursively(directory + "/" + packageName + "/", fileName);
            }
            if (obbPath != null) {
                Log.d(TAG, "***** Found OBB at: " + obbPath);
                thalesOBBPath = obbPath;
                // The player is given the path through its private "nativeFile" method by
                // reflection; if the method is absent, NoSuchMethodException reaches __thalesHack.
                Method nativeFile = UnityPlayer.class.getDeclaredMethod("nativeFile", new Class[] {String.class});
                nativeFile.setAccessible(true);
                nativeFile.invoke(unityContainer.getUnityPlayer(), new Object[] {obbPath});
                break;
            }
        }
    }

    /**
     * Depth-first, in listFiles order, which the platform leaves unspecified. Returns the
     * canonical path of the first match, or null when the directory is missing, unreadable or
     * holds no match.
     */
    private String findFirstFileRecursively(String directory, String filename) throws IOException {
        File startingFolder = new File(directory);
        if (startingFolder.exists() && startingFolder.isDirectory()) {
            Log.i(TAG, "***** Directory [" + startingFolder.getCanonicalPath() + "] exists, scanning for obb.");
            File[] children = startingFolder.listFiles();
            if (children == null) {
                Log.w(TAG, "Could not list directory: [" + startingFolder.getCanonicalPath() + "] read permission might be missing.");
                return null;
            }
            for (final File child : children) {
                if (child.exists()) {
                    if (child.isFile() && child.getName().equals(filename)) {
                        return child.getCanonicalPath();
                    }
                    if (child.isDirectory()) {
                        String childResult = findFirstFileRecursively(child.getCanonicalPath(), filename);
                        if (childResult != null) {
                            return childResult;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stays null unless an OBB was found during onCreateBeforeSuper.
     */
    public static String thalesOBBPath;
}
