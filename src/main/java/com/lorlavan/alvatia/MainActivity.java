/*
 * Runs the app's main screen: a navigation drawer, a tutorial pager, banner and interstitial ads,
 * a remove-ads purchase, and an on/off switch that starts, binds, stops and unbinds
 * WhistleMonitoringService. onCreate wires the views, binds the Play billing service, builds the
 * in-app model, and sets the switch from Utility.isServiceStarted() before its listener is
 * attached. It then shows either the tutorial pager or the main controls, depending on the stored
 * help status. Each later switch change goes through alarmCancelationDialog, which compares the
 * switch with the stored service flag to decide whether to stop or start. onResume rebinds a
 * started service, except on the first resume after onCreate, and onPause unbinds it.
 */
package com.lorlavan.alvatia;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.CMSnackbar;
import com.android.vending.billing.IInAppBillingService;
import com.lorlavan.alvatia.Localization.ILocaleApplication;
import com.lorlavan.alvatia.Localization.language_selection_dialog_controller.LanguageDialogController;
import com.lorlavan.alvatia.ad_model.AdModel;
import com.lorlavan.alvatia.adapters.CustomListViewAdapter;
import com.lorlavan.alvatia.adapters.NavigationDrawerAdapter;
import com.lorlavan.alvatia.bottom_slide_view_controller.BottomSlidingView;
import com.lorlavan.alvatia.bottom_slide_view_controller.BottomSlidingViewListener;
import com.lorlavan.alvatia.fragments.navigation.HelpFragment;
import com.lorlavan.alvatia.fragments.navigation.OnFragmentInteractionListener;
import com.lorlavan.alvatia.fragments.navigation.SettingFragment;
import com.lorlavan.alvatia.fragments.tutorial.Tutorial6;
import com.lorlavan.alvatia.fragments.tutorial.WhistleToStartFragment;
import com.lorlavan.alvatia.in_app_model.AmazonInAppModel;
import com.lorlavan.alvatia.in_app_model.GoogleInAppModel;
import com.lorlavan.alvatia.in_app_model.IInAppModel;
import com.lorlavan.alvatia.in_app_model.InAppCallbacks;
import com.lorlavan.alvatia.quit_app_dialog.QuitAppDialog;
import com.logger.log.AppLogger;
import com.logger.log.Log;

// Declare the class implementing the BottomSlidingViewListener
// to get notified about showing/hiding BottomSlidingView
public class MainActivity extends AppCompatActivity implements BottomSlidingViewListener, NavigationDrawerAdapter.OnItemClickListener, SoundMeter.NotifyMaxAmpChoice {

    // Constants
    private static final int NUMBER_OF_VIEWS = 7;

    /**
     * Shows the paused-detection window built by showPausMessage; hidePauseMessage only blanks its
     * text to a single space and leaves the view visible.
     */
    TextView pauseMessage;
    /**
     * Service instance taken from the local binder in onServiceConnected; it is null until the
     * bind completes and is cleared on disconnect and in stopCMService.
     */
    WhistleMonitoringService mCMService;
    /**
     * Built in onStart, so every start, bind or stop call made after onStart uses this intent;
     * calls made before onStart would see null.
     */
    Intent intentForClapMonitor;
    RelativeLayout switchviewLayout, textviewLayout;
    Boolean isStart = false;

    private static final String TAG = MainActivity.class.getSimpleName();
    private Toast toast = null;
    /**
     * Private and assigned only at its declaration, so onCreate always builds GoogleInAppModel
     * rather than AmazonInAppModel.
     */
    private static boolean isGooglePlay = true;
    AudioManager audioManager;
    /**
     * Set true on connect and false on disconnect and in onPause.
     */
    boolean mBounded;
    /**
     * Created once in onCreate. Its runtime class fills fragmentClasses[0], and this same instance
     * receives forwarded activity results.
     */
    private Fragment settingfragment;
    /**
     * The fragment currently shown over the home view; drawer index 0 hides this fragment's view
     * and then clears the field.
     */
    private Fragment previousFragment;
    private QuitAppDialog quitAppAlert;
    private static int interstitialTurn = 0;
    private Button mainServiceStarterButton;
    /**
     * Wraps the tutorial pager. Its isHidden() decides how the back key behaves and whether
     * onPause suspends the sensitivity view.
     */
    private ViewPagerHandling viewPagerHelp;
    /**
     * Static reference to the latest created activity, assigned in onCreate.
     */
    static MainActivity instance;
    /**
     * True between onPause and the next onResume.
     */
    private boolean isAppInBackground = false;

    // Views
    private RelativeLayout adViewLayout;
    private RelativeLayout relativeLayout;
    private CustomListViewAdapter customListViewAdapter;
    private ListView drawerList;
    private View mainActivityView;
    private Toolbar toolbar;
    TextView toolbarTitle;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    private Fragment currentFragment;
    private Fragment fragment;
    private AppBarLayout appBarLayout;

    //In App purchase

    private static final String ITEM_SKU = "com.lorlavan.alvatia.removeads";
    private IInAppBillingService mService;
    /**
     * Drawer indices after the touch listener subtracts 1 from the adapter position. They follow
     * the ICONS order: 0 home, 1 settings, 2 remove ads, 3 restore, 4 language, 5 contact. For
     * example, adapter position 3 gives index 2, which starts the remove-ads purchase.
     */
    private int removeAdsIndex = 2;
    private int restorePurchasesIndex = 3;
    private int CHANGE_LANGUAGE_INDEX = 4;
    private int contactUsIndex = 5;
    private boolean isRemoveAdsActive;
    /**
     * Set at the end of onCreate so the first onResume skips restarting the service and clears the
     * flag; each later resume restarts and binds the service if it is stored as started.
     */
    private boolean isCallFromCreate;
    private ViewPager vPager;
    private SensitivityHandleView sensitivityHandleView;
    private Dialog dialogTryApp;
    private Dialog detectDialog;

    /**
     * Reset to -1 in every onStart and updated by selectDrawerItem.
     */
    private int currentIndex;
    /**
     * Rebuilt in onStart with NUMBER_OF_VIEWS - 1 = 6 slots, of which only slot 0 is filled.
     * selectDrawerItem reads slot index-1, so drawer index 1 maps to slot 0, the settings fragment
     * class.
     */
    private Class fragmentClasses[];
    /**
     * Six drawer icons, in the same order as the index fields above; the adapter pairs each one
     * with the TITLES entry at the same position.
     */
    int[] ICONS = {R.drawable.home, R.drawable.settings, R.drawable.remove_ads, R.drawable.restore,
            R.drawable.language_icon, R.drawable.contact_us};
    /**
     * Loaded from drawer_list_string in onCreate before the drawer adapter is built.
     */
    String TITLES[];
    String[] title;

    RecyclerView mRecyclerView;                           // Declaring RecyclerView
    RecyclerView.Adapter mAdapter;                        // Declaring Adapter For Recycler View
    RecyclerView.LayoutManager mLayoutManager;            // Declaring Layout Manager as a linear layout manager
    HelpFragment fragmentHelp;
    private LanguageDialogController languageDialogController;
    /**
     * The binder is cast to WhistleMonitoringService.LocalBinder, so this connection only works
     * with that service's local binder. On connect, the pause message is chosen from the schedule
     * state.
     */
    ServiceConnection mCMServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when a bound service is lost unexpectedly, not after
            // unbindService, so the snackbar marks an abnormal loss before the references are
            // cleared.
            CMSnackbar.make(findViewById(R.id.main_content), "Service is disconnected", Snackbar.LENGTH_SHORT).show();


            AppLogger.d(TAG, "onservicedisconnected  " + mCMService);
            mBounded = false;
            mCMService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            WhistleMonitoringService.LocalBinder mLocalBinder = (WhistleMonitoringService.LocalBinder) service;
            mCMService = mLocalBinder.getServiceInstance();
            // With no pause schedule configured and music-player reaction enabled, the message is
            // hidden and the service posts its pause notification. Otherwise, a service that
            // should not run at this moment shows the paused time window.
            if (!(Utility.isPauseSchedularConfigured(getBaseContext())) && Utility.canReactOnMusicPlayer(getBaseContext())) {
                hidePauseMessage();
                mCMService.createPauseNotification();
            } else if (!Utility.shouldServiceStart(getBaseContext())) {
                showPausMessage();
            }

            AppLogger.d(TAG, "onserviceconnected" + mCMService);
        }
    };

    /**********************In App Setup*************************/

    IInAppModel inAppModel;
    /**
     * Holds the Play billing AIDL interface. A non-null mService means the connection completed,
     * and onDestroy checks this before unbinding.
     */
    ServiceConnection mInAppServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Turns the raw binder into the billing interface proxy.
            mService = IInAppBillingService.Stub.asInterface(service);
            AppLogger.d("Remove Ads", "SERVICE STARTED");
        }
    };
    private boolean isInApppServiceAvaialable;
    private boolean isRemoveAdButtonPressed;
    /**
     * Each purchase outcome writes the ad-removed state to both the static
     * Utility.isAdRemovedPurchased and the stored preference under remove_ads_key, which onCreate,
     * onStart and onResume read back.
     */
    InAppCallbacks inAppCallbacks = new InAppCallbacks() {
        @Override
        public void inAppSuccessfullyPurchased(IInAppModel inAppModel) {
            // Hides the banner at once; onResume also hides it on later resumes through the static
            // flag.
            isRemoveAdsActive = true;
            AppLogger.d(TAG, "RESULT IS OK");
            adViewLayout.setVisibility(View.GONE);
            Utility.isAdRemovedPurchased = isRemoveAdsActive;
            Utility.setAdRemovedPurchased(MainActivity.this, getResources().getString(R.string.remove_ads_key), isRemoveAdsActive);

        }

        @Override
        public void inAppFailedToPurchase(IInAppModel inAppModel) {
            AppLogger.d(TAG, "SOMETHING WENT WRONG IN SUCCESS");
            // A failed purchase also writes false to the stored flag, replacing any earlier true
            // value.
            isRemoveAdsActive = false;
            Utility.isAdRemovedPurchased = isRemoveAdsActive;
            Utility.setAdRemovedPurchased(MainActivity.this, getResources().getString(R.string.remove_ads_key), isRemoveAdsActive);

        }

        @Override
        public void inAppIsAlredyOwned(IInAppModel inAppModel) {
            isRemoveAdsActive = true;
            AppLogger.d(TAG, "FAILURE ALREADY PRESENT");
            adViewLayout.setVisibility(View.GONE);

                    // fromRemoveAds is set true by the remove-ads drawer item and false by
                    // restore, so it picks the "already purchased" message or the "restored"
                    // message; it is reset to false after use.
                    if (Utility.fromRemoveAds) {
                        Utility.fromRemoveAds = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(R.string.already_purchased)
                                .setTitle(R.string.remove_ads);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(getString(R.string.restored)).setTitle(getString(R.string.restore_purchase));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

            Utility.isAdRemovedPurchased = isRemoveAdsActive;
            Utility.setAdRemovedPurchased(MainActivity.this, getResources().getString(R.string.remove_ads_key), isRemoveAdsActive);

        }
    };
    TextView onText;
    TextView offText;
    Switch onOffSwitch;
    AnimatorSet set;
    /**
     * True while the main controls are shown and false while the tutorial pager covers them; it
     * gates showInterstitialAdIfCan.
     */
    private boolean canShowAd=true;
    private AdModel adModel;

    /**
     * Runs after onCreate on every start. It rebuilds the service intent and fragment table and
     * re-reads the purchase flag, so these stay current after the activity returns from stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        adModel.onStart();

        intentForClapMonitor = new Intent(this, WhistleMonitoringService.class);

        Utility.isAdRemovedPurchased = Utility.getAdRemovedPurchased(MainActivity.this, getResources().getString(R.string.remove_ads_key));
        currentIndex = -1;
        // Requires settingfragment, which onCreate creates before the first onStart.
        initializeFragments();
    }

    private void initializeFragments() {
        fragmentClasses = new Class[NUMBER_OF_VIEWS - 1];
        fragmentClasses[0] = settingfragment.getClass();

    }

    /**
     * Pauses any playing song on stop. The sensitivity view is reset only when the service is not
     * stored as started, so a running service keeps its values.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (SoundMeter.getInstance(this) != null)
            SoundMeter.getInstance(this).pauseSong();
        if (sensitivityHandleView != null) {

            if (!Utility.isServiceStarted()) {
                sensitivityHandleView.resetValues();
            }
        }
        adModel.onStop();
    }

    /**
     * On the first tutorial page, saves the current music stream volume and leaves through the
     * default back handling; on a later page, steps back one page, for example from page 3 to page
     * 2.
     */
    @Override
    public void onBackPressed() {
        if(vPager.getCurrentItem()==0){
            Utility.setTheVolChoiceOnPhone(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            super.onBackPressed();
        }else{
            vPager.setCurrentItem(vPager.getCurrentItem()-1);
        }

    }

    /**
     * Builds the screen. The order matters: setContentView before any findViewById, the ad model
     * before onStart uses it, and the switch state set before its listener is attached.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permission checks apply only on Android 6.0 and later; older versions grant
            // permissions at install time.
            Utility.checkPermissions(this);
        }
        TITLES = getResources().getStringArray(R.array.drawer_list_string);// Text Resources
        // Created here because onStart and the other lifecycle methods forward to it
        // unconditionally.
        adModel = new AdModel(this);
        adModel.onCreate();
        instance = MainActivity.this;
        canShowAd=true;
        set = (AnimatorSet) AnimatorInflater.loadAnimator(
                this, R.animator.anim_rotate);
        settingfragment = new SettingFragment();
        // The Application object must implement ILocaleApplication, or this cast throws
        // ClassCastException.
        languageDialogController = new LanguageDialogController(this, (ILocaleApplication) getApplication());
        FontHandling.init(this);
        AppLogger.LEVEL_DEBUG = true;
        AppLogger.REPLACE_SPACE_WITH_UNDERSCORE = true;
        // Keep the screen on and show the activity over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Every findViewById below depends on this layout being inflated first.
        setContentView(R.layout.activity_main_new);

        pauseMessage = (TextView) findViewById(R.id.pause_message_text);
        adViewLayout = (RelativeLayout) findViewById(R.id.adview);
        textviewLayout = (RelativeLayout) findViewById(R.id.textviewLayout);
        switchviewLayout = (RelativeLayout) findViewById(R.id.layoutSlider);
        // The ad model draws its banner into the adview container.
        adModel.setBannerLayout(adViewLayout);
        onText = (TextView) findViewById(R.id.ontext);
        offText = (TextView) findViewById(R.id.offtext);
        onOffSwitch = (Switch) findViewById(R.id.switchOnOff);

        // This static preference object must be set before the "service_state" reads later in
        // this class.
        Utility.sharedPreferences = getSharedPreferences((String) null, MODE_PRIVATE);

        /*************************** In App Setup  ***************************/

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits the bind to the Play Store package. Android 5.0 and later reject implicit intents
        // in bindService, so the package must be set.
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the billing service if it is not already running.
        bindService(serviceIntent, mInAppServiceConn, Context.BIND_AUTO_CREATE);
        Utility.isAdRemovedPurchased = Utility.getAdRemovedPurchased(MainActivity.this, getResources().getString(R.string.remove_ads_key));

     /*************************** End Of In App Setup  ***************************/
        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(Color.WHITE);

        mainActivityView = findViewById(R.id.frame_layout);
        // Refers to the same adview container as adViewLayout, so both fields change one view's
        // visibility.
        relativeLayout = (RelativeLayout) findViewById(R.id.adview);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);


        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView); // Assigning the RecyclerView Object to the xml View
        mRecyclerView.setHasFixedSize(true);                            // Letting the system know that the list objects are of fixed size
        mAdapter = new NavigationDrawerAdapter(TITLES, ICONS);       // Creating the Adapter of the navigation drawer
        mRecyclerView.setAdapter(mAdapter);                              // Setting the adapter to RecyclerView

        // onSingleTapUp returns true only for a completed tap, so the gesture detector reports
        // true only on tap-up; scrolls and presses are not intercepted.
        final GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                // Finds the drawer row under the touch point; touches between rows give null and
                // are passed through.
                View child = rv.findChildViewUnder(e.getX(), e.getY());

                if (child != null && mGestureDetector.onTouchEvent(e)) {
                    // Bounces the first visible row, not the tapped one, from -100 to 0 over 1000
                    // ms; a repeat count of 1 plays the animation twice.
                    ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(rv.getChildAt(0), "translationY", -100, 0);
                    rotationAnim.setDuration(1000);
                    rotationAnim.setInterpolator(new BounceInterpolator());
                    rotationAnim.setRepeatCount(1);
                    rotationAnim.start();

                    // Adapter position minus 1 gives the drawer index. Position 1 gives 0 (home),
                    // position 0 gives -1, which also gets the app name title, and position 2
                    // gives 1 (settings title).
                    if (rv.getChildAdapterPosition(child) - 1 == 0) {
                        toolbarTitle.setText(R.string.app_name);
                        canShowAd=true;
                    } else if (rv.getChildAdapterPosition(child) - 1 < 0) {
                        toolbarTitle.setText(R.string.app_name);
                        canShowAd=true;
                    } else if (rv.getChildAdapterPosition(child) - 1 == 1) {
                        toolbarTitle.setText(R.string.settings);

                    }
                    drawerLayout.closeDrawers();
                    // The computed index then goes through the same selection path as the other
                    // menu actions.
                    selectDrawerItem(rv.getChildAdapterPosition(child) - 1);


                    // Returning true intercepts the event, so the tapped row itself does not
                    // receive it.
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

        });


        mLayoutManager = new LinearLayoutManager(this);                 // LinearLayout Manager
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Connects the drawer to the toolbar's navigation button; the open and close hooks only
        // call super.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle); // Drawer Listener set to the Drawer toggle
        // Puts the toolbar icon in the state that matches the drawer's current state.
        mDrawerToggle.syncState();

        mRecyclerView.setLayoutManager(mLayoutManager);                 // Setting the layout Manager


        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);


        AppLogger.i(TAG, "View CREATED");

        /****************** In App Model ******************/


        if (isGooglePlay) {
            inAppModel = new GoogleInAppModel(this);
        } else {
            inAppModel = new AmazonInAppModel(this);
        }

        // Callbacks are attached before the model's onCreate, so they are in place when the model
        // starts.
        inAppModel.setCallbacks(inAppCallbacks);
        inAppModel.onCreate();

       /****************** IN App Model ******************/
        viewPagerHelp = new ViewPagerHandling(this);
        vPager = (ViewPager) findViewById(R.id.viewPagerHelp);
        // Handles tutorial pages. Only the get-started request from the last tutorial page is
        // acted on.
        viewPagerHelp.setOnFragmentInteractionListener(new OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Fragment fragment,int value) {
                    if(value==Tutorial6.GETSTART_TUTE_6_REQUEST_CODE){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On Android 6.0 and later, the next screen opens only when
                            // checkPermissions reports success.
                            if (Utility.checkPermissions(MainActivity.this)) {
                                whistleToStartCall();
                            } else if (isPermissionDenied) {

                                View view = findViewById(R.id.main_content);
                                CMSnackbar.make(view, getString(R.string.enable_permission), Snackbar.LENGTH_INDEFINITE)
                                        .setAction("ENABLE Permissions", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Opens this package's details page in system
                                                // settings. NEW_TASK, NO_HISTORY and
                                                // EXCLUDE_FROM_RECENTS keep that screen out of this
                                                // app's back stack and out of recents.
                                                final Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setData(Uri.parse("package:" + getPackageName()));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                                startActivity(intent);
                                            }
                                        }).show();
                            }
                        } else {
                            whistleToStartCall();
                        }
                    }

            }
        });

        // Set before the listener is attached at the next block, so this setChecked does not
        // trigger alarmCancelationDialog.
        if (Utility.isServiceStarted()) {
            if (!Utility.shouldServiceStart(this)) {
                // A started service inside its configured pause window shows the paused time
                // range.
                showPausMessage();
            }
            AppLogger.d(TAG, "BUTTON Found. SERVICE IS ON");
            onOffSwitch.setChecked(true);
            onText.setTextColor(getResources().getColor(R.color.switch_on_color));
            offText.setTextColor(getResources().getColor(R.color.text_grey_color));

        } else {
            AppLogger.d(TAG, "BUTTON Found. SERVICE IS OFF");
            onOffSwitch.setChecked(false);
            offText.setTextColor(getResources().getColor(R.color.switch_off_color));
            onText.setTextColor(getResources().getColor(R.color.text_grey_color));
        }

        // Every change, including later programmatic setChecked calls, goes to
        // alarmCancelationDialog, which compares the new switch state with the stored service
        // flag.
        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                alarmCancelationDialog();

            }

        });

        // When the stored help status is true, the tutorial pager is shown and the drawer is
        // locked; otherwise the main controls are shown.
        if (Utility.getHelpStatus(MainActivity.this)) {
            showEnableDisableButton(false);
        } else {
            showEnableDisableButton(true);


        }
        setFonts();
        // Tells the first onResume to skip restarting the service.
        isCallFromCreate = true;
    }


    /**
     * Remove ads and restore purchases both request the same SKU. Which message appears is decided
     * by fromRemoveAds in the already-owned callback.
     */
    public void buyClick() {
        inAppModel.buyItem(ITEM_SKU);

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Builds a plain toggle without the open and close overrides used in onCreate.
     */
    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);

    }


    /**
     * The home button closes an open drawer. With the drawer closed, it falls through to the share
     * action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {

                    drawerLayout.closeDrawers();
                    break;
                }
                // drawer closed: falls through to sharing

            case R.id.share:
                // Plain-text share of the share_body string through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = getResources().getString(R.string.share_body);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
            case R.id.action_help:
                FragmentManager fragmentManager = getSupportFragmentManager();

                fragmentHelp = new HelpFragment();

                toolbarTitle.setText(R.string.help);

                // The slide-in animation plays only when help is not already the current fragment;
                // otherwise the new help fragment replaces it without animation.
                if (!(currentFragment instanceof HelpFragment)) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.in_form_left, 0, 0, R.anim.out_to_left).replace(R.id.rlContent, fragmentHelp).commit();

                    currentFragment = fragmentHelp;
                } else {
                    fragmentManager.beginTransaction().replace(R.id.rlContent, fragmentHelp).commit();

                }

                // Recording help as the fragment on top lets drawer index 0 hide it and return to
                // the home view.
                previousFragment = fragmentHelp;
                break;
            case R.id.more_Apps:
                adModel.showMoreApps();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * The adapter's position is passed as-is here, without the minus-1 offset applied in the touch
     * listener.
     */
    @Override
    public void onItemClick(View view, int position) {
        selectDrawerItem(position);
    }

    /**
     * Routes a drawer index. Indices 1 and 6 take the fragment path. Index 0 returns home. Indices
     * 2 to 5 run purchase, restore, language or contact actions. Any other index only closes the
     * drawer.
     */
    public void selectDrawerItem(int index) {
        AppLogger.d(TAG, "SELECTED INDEX: " + index);
        if ((index != 1) && (index != 6)) {
            if (index == 0) {
                // Home acts only when a fragment is on top. It hides that fragment's view instead
                // of removing it, so the fragment's view must already exist.
                if (previousFragment != null) {
                    currentIndex = index;
                    previousFragment.getView().setVisibility(View.GONE);
                    mainActivityView.setVisibility(View.VISIBLE);
                    previousFragment = null;
                }
            } else if (index == CHANGE_LANGUAGE_INDEX) {
                languageDialogController.showDialog();

            } else if (index == contactUsIndex) {
                Utility.contactUs(this);

            } else if (index == removeAdsIndex) {
                Utility.fromRemoveAds = true;
                AppLogger.d(TAG, "Remove Ads Clicked");
                buyClick();
            } else if (index == restorePurchasesIndex) {
                Utility.fromRemoveAds = false;
                AppLogger.d(TAG, "Restore Purchases Clicked");
                buyClick();
            }
        } else {
            currentIndex = index;
            try {

                // Reflection needs a public no-argument constructor. Index 1 reads slot 0, which
                // holds the settings fragment class.
                fragment = (Fragment) fragmentClasses[index - 1].newInstance();
                FragmentManager fragmentManager = getSupportFragmentManager();

                // currentFragment is set to the shared settingfragment instance, not the new one,
                // so the instanceof check still detects settings on the next pick and skips the
                // animation.
                if (!(currentFragment instanceof SettingFragment)) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.in_form_left, 0, 0, R.anim.out_to_left).replace(R.id.rlContent, fragment).commit();

                    currentFragment = settingfragment;
                } else {
                    fragmentManager.beginTransaction().replace(R.id.rlContent, fragment).commit();
                }

                previousFragment = fragment;
            } catch (java.lang.InstantiationException iex) {
                iex.printStackTrace();
            } catch (IllegalAccessException iaex) {
                iaex.printStackTrace();
            }
        }
        // close the drawer
        drawerLayout.closeDrawers();
    }

    /**
     * First-run setup after the tutorial. It saves the music volume, stores the default ringtone
     * as the song, resets the seven auto enable/disable entries to 0, clears the pager container
     * and shows the try dialog.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void startServiceAtFirstCall() {
        Utility.setTheVolChoiceOnPhone(audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        Utility.chartBoostCanAct = true;
        // May be null on a device with no default ringtone; the null check below handles that
        // case.
        Uri defaultRintoneUri = RingtoneManager
                .getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);

        // A phone with no default ringtone keeps the stored song.
        if (defaultRintoneUri != null)
            Utility.setTheSongSelected(defaultRintoneUri.toString());
        Log.d("ins", "in main");
        Utility.saveAutoEnableDisableButton(new int[]{0, 0, 0, 0, 0, 0, 0});
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Replaces the tutorial content in layoutPager with an empty fragment.
        fragmentManager.beginTransaction().replace(R.id.layoutPager, new Fragment()).commit();
        tryUsingApp();
        // setServiceStarted(true) runs before setChecked, so the listener that setChecked fires
        // sees a started service and a checked switch, and the stop dialog is not shown.
        if (!Utility.isServiceStarted()) {
            startCMService();
            Utility.setServiceStarted(true);
            if (onOffSwitch != null) {
                onOffSwitch.setChecked(true);
                onText.setTextColor(getResources().getColor(R.color.switch_on_color));
                offText.setTextColor(getResources().getColor(R.color.text_grey_color));
            }

        }
    }

    /**
     * Builds the dialog only once and reuses it afterwards. It cannot be cancelled, so only Yes
     * closes it; Yes sets tryingApp, which makes onResume show the detection dialog.
     */
    public void tryUsingDialog() {
        if (dialogTryApp == null) {
            dialogTryApp = new Dialog(this, R.style.Theme_Transparent);
            dialogTryApp.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTryApp.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialogTryApp.setContentView(R.layout.try_using_app);
            dialogTryApp.setTitle(getResources().getString(R.string.try_dialog_text));

            dialogTryApp.setCancelable(false);
            Button buttonYes = (Button) dialogTryApp.findViewById(R.id.buttonYes);
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.tryingApp = true;
                    dialogTryApp.cancel();
                }
            });
            buttonYes.setTypeface(FontHandling.getOpenSansRegular());
            TextView tv = (TextView) dialogTryApp.findViewById(
                    R.id.tryAppMessage);

            tv.setTypeface(FontHandling.getOpenSansLight());
        }
    }

    /**
     * Builds the dialog if needed, then shows it.
     */
    public void tryUsingApp() {
        tryUsingDialog();
        dialogTryApp.show();
    }

    /**
     * true shows the main controls, unlocks the drawer and allows ads. false shows the tutorial
     * pager, hides the controls, blocks ads and locks the drawer closed so it cannot be swiped
     * open.
     */
    public void showEnableDisableButton(boolean show) {
        if (show) {

            AppLogger.d(TAG, "show");

            viewPagerHelp.hide();
            canShowAd=true;
            switchviewLayout.setVisibility(View.VISIBLE);
            textviewLayout.setVisibility(View.VISIBLE);
            adViewLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            appBarLayout.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
            showInterstitialAdIfCan();
        } else {

            canShowAd=false;
            viewPagerHelp.show();
            AppLogger.d(TAG, "hide");
            adViewLayout.setVisibility(View.INVISIBLE);
            switchviewLayout.setVisibility(View.INVISIBLE);
            textviewLayout.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);

            appBarLayout.setVisibility(View.INVISIBLE);
            relativeLayout.setVisibility(View.INVISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }


    /**
     * Shows the detection dialog while the user is trying the app and has not chosen contact.
     * super.onResume runs last, after the service and ad state are updated.
     */
    @Override
    protected void onResume() {
        if (Utility.tryingApp && !Utility.contactClicked) {
            detectOrnotDailog();
            detectDialog.show();
        }
        Log.d(TAG, "onResume");
        isAppInBackground = false;
        adModel.onResume();
        // Skipped once after onCreate through isCallFromCreate; on every later resume, a stored
        // started service is started and bound again.
        if (!isCallFromCreate) {
            if (Utility.isServiceStarted()) {
                startCMServiceAndUpdateButton();
            }
        } else {
            isCallFromCreate = false;
        }
        // Hides the banner on each resume while the purchase flag is set, even after
        // showEnableDisableButton made it visible.
        if (Utility.isAdRemovedPurchased) {
            adViewLayout.setVisibility(View.GONE);

            AppLogger.d(TAG, "REMOVE ADS WORKING");
        } else {
            AppLogger.d(TAG, "REMOVE ADS NOT WORKING");
        }
        super.onResume();
    }
    private void showInterstitialAdIfCan() {
        if (!Utility.isAdRemovedPurchased&&canShowAd) {
        }
    }

    /**
     * The sensitivity view is suspended only when the tutorial pager is hidden. A bound service is
     * unbound and any exception from that is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        adModel.onPause();
        isAppInBackground = true;
        if (sensitivityHandleView != null && viewPagerHelp.isHidden()) {
            sensitivityHandleView.suspendApp();

        }
        if (mCMService != null) {

            try {
                unbindCMService();
            } catch (Exception e) {
            }
            mBounded = false;
        }

    }

    /**
     * Every result goes first to the settings fragment, with this activity passed in, and then to
     * the in-app model, regardless of request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (settingfragment != null) {
            ((SettingFragment) settingfragment).onActivityResult(requestCode, resultCode, data, MainActivity.this);
        }
        inAppModel.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        // Returning true marks the key as consumed.
        boolean result = true;

        // Back finishes the activity directly without calling super, or on the tutorial goes
        // through onBackPressed. KEYCODE_HOME only pauses the ringing song.
        if (pKeyCode == KeyEvent.KEYCODE_BACK) {
            if (viewPagerHelp.isHidden())
                finish();
            else
                onBackPressed();
        } else if (pKeyCode == KeyEvent.KEYCODE_HOME) {
            if (SoundMeter.getInstance(this) != null)
                SoundMeter.getInstance(this).pauseSong();
        } else
            result = super.onKeyDown(pKeyCode, pEvent);

        return result;

    }

    /**
     * bindCMService uses flags 0, which does not create the service, so the service is started
     * first; this also keeps it running after the activity unbinds.
     */
    private void startAndBindCMService() {
        startCMService();
        bindCMService();
    }

    private void bindCMService() {
        bindService(intentForClapMonitor, mCMServiceConn, 0);
    }

    /**
     * Any exception, such as unbinding a connection that is not registered, is ignored, so this
     * can be called more than once.
     */
    private void unbindCMService() {
        try {
            unbindService(mCMServiceConn);
        } catch (Exception e) {
        }
    }

    private void startCMService() {
        startService(intentForClapMonitor);
        AppLogger.d(TAG, "service start");
    }

    /**
     * Same switch refresh as in onCreate, but here the listener is already attached, so setChecked
     * can trigger alarmCancelationDialog.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void updateUI() {
        if (Utility.isServiceStarted()) {
            if (!Utility.shouldServiceStart(this)) {
                showPausMessage();
            }


            AppLogger.d(TAG, "BUTTON Found. SERVICE IS ON");
            onOffSwitch.setChecked(true);
            onText.setTextColor(getResources().getColor(R.color.switch_on_color));
            offText.setTextColor(getResources().getColor(R.color.text_grey_color));

        } else {
            AppLogger.d(TAG, "BUTTON Found. SERVICE IS OFF");
            onOffSwitch.setChecked(false);
            offText.setTextColor(getResources().getColor(R.color.switch_off_color));
            onText.setTextColor(getResources().getColor(R.color.text_grey_color));

        }
    }

    /**
     * Stops through the bound instance when one exists; otherwise it stops the service through its
     * intent. The reference is cleared either way.
     */
    private void stopCMService() {
        if (mCMService != null)
            mCMService.stopSelf();
        else
            stopService(intentForClapMonitor);
        mCMService = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unbinds billing only when the connection completed, that is, when mService is non-null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adModel.onDestroy();
        inAppModel.onDestroy();
        if (mService != null) {
            unbindService(mInAppServiceConn);
        }
    }

    /**
     * Typeface.createFromAsset throws if the asset path does not exist, so the font file must be
     * packaged under this path.
     */
    private void setFonts() {

        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/open_sans/OpenSans-Light.ttf");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


    }

    /**
     * Creates, but does not show, a long toast with empty text; the lint suppression covers that.
     */
    @SuppressLint("ShowToast")
    private void configureToast() {
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
    }

    /**
     * Both interface callbacks are empty, so sliding-view state changes and max-amplitude changes
     * have no effect here.
     */
    @Override
    public void bottomSlideViewChangeState(BottomSlidingView bottomSlidingView, int state) {
    }

    @Override
    public void maxAmpChanged() {
    }

    /**
     * Greys the "on" label and colours the "off" label.
     */
    private void setButtonToDisableState() {
        onText.setTextColor(getResources().getColor(R.color.text_grey_color));
        offText.setTextColor(getResources().getColor(R.color.switch_off_color));
    }

    private void setButtonToEnableState() {
        onText.setTextColor(getResources().getColor(R.color.switch_on_color));
        offText.setTextColor(getResources().getColor(R.color.text_grey_color));
    }

    /**
     * Starts and binds the service, then colours the labels for the on state.
     */
    private void startCMServiceAndUpdateButton() {

        startAndBindCMService();
        setButtonToEnableState();
    }

    /**
     * Stops the service, unbinds it and greys the "on" label.
     */
    private void stopCMServiceAndUpdateButton() {
        stopCMService();
        unbindCMService();
        setButtonToDisableState();
    }

    /**
     * Compares the switch with the stored service flag. Started and unchecked asks to confirm
     * stopping. Not started and checked starts the service. Checked with fromRingerMode false
     * starts and binds again. Any other combination does nothing. For example, turning the switch
     * off while the service runs opens the confirmation.
     */
    private void alarmCancelationDialog() {

        View view = findViewById(R.id.main_content);

        //  If user requesting alarm to Stop & service started
        if (Utility.isServiceStarted() && !onOffSwitch.isChecked()) {

            AlertDialog.Builder quitBuilder = new AlertDialog.Builder(this);
            String quitMessage = getResources().getString(R.string.Quit_msg);

            quitBuilder.setMessage(quitMessage);

            quitBuilder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CMSnackbar snackbar = CMSnackbar.make(view, MainActivity.this.getResources().getString(R.string.service_disable_message), Snackbar.LENGTH_LONG).setAction("Action", null);
                    snackbar.show();
                    hidePauseMessage();
                    AppLogger.d(TAG, "on disable");
                    // Stops a ringing song before the service is shut down.
                    if (SoundMeter.getInstance(MainActivity.this).isRingPlaying) {
                        AppLogger.i(TAG, "Stop Ringing");

                        SoundMeter.getInstance(MainActivity.this).pauseSong();
                    }
                    // stopCMServiceAndUpdateButton unbinds again; that second unbind's exception
                    // is ignored inside unbindCMService.
                    if (mCMService != null)
                        unbindCMService();
                    stopCMServiceAndUpdateButton();
                    // Persists the stopped state, which onCreate, onResume and the later branches
                    // read.
                    Utility.setServiceStarted(false);
                    AppLogger.d("testinggg", "isServiceStarted" + Utility.sharedPreferences.getBoolean("service_state", false));
                    Utility.isStartingFromStartEnable = false;
                    if (toast == null) {
                        configureToast();
                    }
                }
            });

            quitBuilder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                public void onClick(DialogInterface dialog, int id) {
                    // Declining restores the switch and the "on" colours.
                    onOffSwitch.setChecked(true);
                    setButtonToEnableState();
                    dialog.dismiss();
                }
            });
            // Cannot be cancelled, so the user must choose yes or no before the switch and service
            // state can change again.
            quitBuilder.setCancelable(false);
            {

                AlertDialog alertDialog = quitBuilder.create();
                // AlertDialog buttons exist only after the dialog is shown, so their colours are
                // set in the show listener.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AlertDialog alertDialog = (AlertDialog) dialog;

                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_green));
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_green));
                    }
                });
                alertDialog.show();
                AppLogger.d(TAG, "in fi");
            }
        } else if (!Utility.isServiceStarted() && onOffSwitch.isChecked()) {
            // Clears the ringer-mode marker on a fresh start, so the third branch applies to later
            // checked changes.
            Utility.fromRingerMode = false;
            AppLogger.d(TAG, "in else");
            CMSnackbar snackbar = CMSnackbar.make(view, getResources().getString(R.string.service_enable_message), Snackbar.LENGTH_LONG).setAction("Action", null);
            snackbar.show();
            startCMServiceAndUpdateButton();
            AppLogger.i(TAG, "isServiceStarted" + Utility.sharedPreferences.getBoolean("service_state", false));

            if (toast == null) {
                configureToast();
            }
            AppLogger.d(TAG, "on enable");
        }
        else if (!Utility.fromRingerMode && onOffSwitch.isChecked()) {
            AppLogger.d(TAG, "in else");
            CMSnackbar snackbar = CMSnackbar.make(view, getResources().getString(R.string.service_enable_message), Snackbar.LENGTH_LONG).setAction("Action", null);
            snackbar.show();
            startCMServiceAndUpdateButton();
            AppLogger.i(TAG, "isServiceStarted" + Utility.sharedPreferences.getBoolean("service_state", false));

            if (toast == null) {
                configureToast();
            }
            AppLogger.d(TAG, "on enable");
        }

    }

    /**
     * Built lazily and reused. "Detected" shows an interstitial and clears tryingApp; "contact"
     * opens contact and sets contactClicked. Either flag change stops onResume from showing the
     * dialog again.
     */
    public void detectOrnotDailog() {
        if (detectDialog == null) {
            detectDialog = new Dialog(this, R.style.Theme_Transparent);
            detectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            detectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            detectDialog.setContentView(R.layout.contact_us_layout);

            detectDialog.setCancelable(false);

            Button buttonDetected = (Button) detectDialog.findViewById(R.id.detected);
            buttonDetected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adModel.showAdMobInterstitial();
                    detectDialog.cancel();
                    Utility.tryingApp = false;
                }
            });

            Button buttonContact = (Button) detectDialog.findViewById(R.id.contactUs);
            buttonContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detectDialog.cancel();

                    Utility.contactUs(MainActivity.this);
                    Utility.contactClicked = true;
                }
            });
            buttonContact.setTypeface(FontHandling.getOpenSansRegular());
            buttonDetected.setTypeface(FontHandling.getOpenSansRegular());
            TextView tv = (TextView) detectDialog.findViewById(
                    R.id.contact_us_text);

            tv.setTypeface(FontHandling.getOpenSansLight());
        }

    }

    /**
     * Builds the text from the pause_detection string, the formatted stored start time, the
     * to_text string and the formatted stored end time, separated by spaces.
     */
    public void showPausMessage() {
        pauseMessage.setText(getResources().getString(R.string.pause_detection) + " " + Utility.convertLongTimeToString(Utility.getStartTime(this)) + " " + getResources().getString(R.string.to_text) + " " + Utility.convertLongTimeToString(Utility.getEndTime(this)));
        pauseMessage.setVisibility(View.VISIBLE);
        Log.d("showPause", "yes");
    }

    /**
     * Leaves visibility unchanged; only the text is replaced.
     */
    public void hidePauseMessage() {
        pauseMessage.setText(" ");
        Log.d("hidePAuse", "yes");

    }

    /**
     * Replaces the tutorial container with the next setup screen, passing this activity and null.
     */
    public void whistleToStartCall() {

        AppLogger.d(TAG, "Get started called");
        WhistleToStartFragment whistleToStartFragment = new WhistleToStartFragment();
        whistleToStartFragment.setValues(MainActivity.this, null);
        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction().replace(R.id.layoutPager, whistleToStartFragment).commit();
    }

    /**
     * True when the last denied permission in a result should not show a rationale; read by the
     * tutorial's get-started handler.
     */
    boolean isPermissionDenied;

    /**
     * The request code is not checked, and only denied entries change the flag, so the last denied
     * permission decides it. For example, if the first denied permission has a rationale and the
     * second does not, the flag ends true. If every permission is granted, the flag keeps its
     * previous value.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int len = permissions.length;
        for (int i = 0; i < len; i++) {

            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    isPermissionDenied = false;
                } else {
                    isPermissionDenied = true;
                }
            }
        }

    }


}
