/*
 * Runs the app's main screen, where a navigation drawer swaps camera, video gallery, alarm and
 * settings fragments into one content frame and keeps the toolbar title in step with the back
 * stack. Startup asks for any missing runtime permissions and closes the screen if one is refused,
 * then starts an ad consent lookup whose outcome loads an adaptive banner. A billing client's
 * purchase query sets the stored "IsEx" flag; that flag and adsStatus decide whether ConfigAds
 * removes the ad area or sets up ads. While resumed, alarm broadcasts start or stop recording on
 * the camera fragment, and an in-app review request may be started at launch.
 */
package com.selvitro.LongExposureVideoCamera;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.selvitro.LongExposureVideoCamera.SpaceProj.SpacePhotoActivity;
import com.selvitro.LongExposureVideoCamera.utils.RateThisApp;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.c;
import com.google.android.play.core.review.e;
import com.google.android.play.core.review.h;
import com.google.android.play.core.tasks.TaskExecutors;
import com.google.android.play.core.tasks.i;
import com.google.android.play.core.tasks.m;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives drawer item clicks, the alarm-set callback onSetAlarmSuccess, and the SKU, purchase and
 * consume callbacks from PlayDonateClient.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ICommunicate, PlayDonateClient.DonateClientListener {

    //region Variables
    // for Ads
    public FrameLayout adContainerView;
    /**
     * Replaced by a new AdView on every loadBanner call, so it points only at the banner most
     * recently put into adContainerView.
     */
    public AdView adView;
    /**
     * Set by requestConsent and read by showConsentForm, which does nothing while it is still
     * null.
     */
    public ConsentForm form;

    //Purchase
    public SharedPreferences mSharedPreferences;
    /**
     * Application context assigned in onCreate and used to open the default shared preferences.
     */
    public Context mContext;
    /**
     * Built in onCreate with this activity as both its activity and its listener; its
     * billingClient field is filled in right after construction.
     */
    public PlayDonateClient mDonateClient;
    /**
     * Holds the latest non-null SKU detail list from onSkuDetailsResponse and stays null until one
     * arrives.
     */
    public List<SkuDetails> mSkuDetailsList;
    /**
     * Product id handed to PlayDonateClient when it is created.
     */
    public String SKU_ITEM = "remove_ads_get_extras_longexposure";
    /**
     * AdsFree makes ConfigAds remove the ad area and the Donate item; Real makes it run consent
     * and ad setup. onCreate overwrites the constructor's default from the "IsEx" preference.
     */
    public AdsStatus adsStatus;

    /**
     * Checked once in onCreate; if the user refuses any one of these, onRequestPermissionsResult
     * closes the activity.
     */
    public static final String[] REQUIRED_SDK_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Assigned in onCreate and again in onBackPressed; onNavigationItemSelected closes it after
     * each click, so it must be set before any drawer item can be chosen.
     */
    public DrawerLayout drawer = null;

    //endregion


    public MainActivity() {
        // Only a default until onCreate reads the stored purchase flag.
        adsStatus = AdsStatus.AdsFree;
    }

    //region Override

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mContext = getApplicationContext();
        // Keeps the display on for as long as this window is visible, including while a recording
        // runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final List<String> missingPermissions = new ArrayList<>();
        for (final String permission : REQUIRED_SDK_PERMISSIONS) {
            // From Android 11 on, writing gives no further access and recent versions never grant it.
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                continue;
            }
            // Only permissions not yet granted are collected, so an empty list means nothing needs
            // asking.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // request only the permissions that are still missing
            final String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
            // Request code 1 is the only code onRequestPermissionsResult acts on.
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            // all permissions are already granted
            final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(1, REQUIRED_SDK_PERMISSIONS, grantResults);
        }
        // Preferences are opened after the permission step; a permission refusal arrives later
        // through the callback, so the rest of onCreate always runs.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            // Without a toolbar in the layout, no support action bar is set.
            setSupportActionBar(toolbar);
        }
        // find the drawer from the layout
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // Create an ActionBarDrawerToggle that will handle opening/closing
        // of the drawer:
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // attach the mDrawerToggle to the DrawerLayout
        drawer.addDrawerListener(mDrawerToggle);
        // sync the toggle state with the drawer
        mDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // The image gallery is not offered from the drawer menu.
        if (findViewById(R.id.drawer_layout) != null) {
            NavigationView menuView = findViewById(R.id.nav_view);
            if (menuView != null) {
                // findItem returns null when the menu has no such id, so the item is only hidden
                // when it exists.
                MenuItem galleryItem = menuView.getMenu().findItem(R.id.nav_image_gallery);
                if (galleryItem != null) {
                    galleryItem.setVisible(false);
                    // Asks the framework to rebuild the options menu after the drawer menu
                    // changed.
                    this.invalidateOptionsMenu();
                }
            }
        }
        // Our main interface will be the camera fragment.
        CameraFragment cameraFragment = new CameraFragment();
        // cleanStack true puts the camera on the back stack as its first entry, so onBackPressed
        // sees one entry and finishes instead of popping to an empty frame.
        changeFragment(cameraFragment, true);
        // Runs after every push or pop; the fragment now in content_frame is matched by class
        // name, and a fragment matching none of the four keeps the previous title.
        FragmentManager.OnBackStackChangedListener listener = () -> {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null) {
                String className = fragment.getClass().getName();
                // Update the toolbar title according to the current displayed fragment.
                if (className.equals(CameraFragment.class.getName())) {
                    // Set the toolbar title
                    setTitle(getResources().getString(R.string.menu_camera));
                } else if (className.equals(GalleryFragment.class.getName())) {
                    // Set the toolbar title
                    setTitle(getResources().getString(R.string.menu_image_gallery));
                } else if (className.equals(MainPreferenceFragment.class.getName())) {
                    // Set the toolbar title
                    setTitle(getResources().getString(R.string.menu_settings));
                } else if (className.equals(ClockFragment.class.getName())) {
                    // Set the toolbar title
                    setTitle(getResources().getString(R.string.menu_alarm));
                }
            }
        };
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The listener stays registered for the activity's lifetime.
        fragmentManager.addOnBackStackChangedListener(listener);
        // Ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Only starts the lookup; the result arrives later through the listener, which posts the
        // banner load onto adContainerView.
        checkForConsent();

        // A missing "IsEx" key reads as true, so the first launch starts ad-free. If the purchase
        // query then returns no purchases, acknowledgedPurchase sees false against stored true,
        // stores false, switches to Real and calls ConfigAds.
        if (mSharedPreferences.getBoolean("IsEx", true)) {
            adsStatus = AdsStatus.AdsFree;
        } else {
            adsStatus = AdsStatus.Real;
        }
        adContainerView = findViewById(R.id.ad_view_container);
        // Load the banner ads.
        ConfigAds();
        //Buy
        mDonateClient = new PlayDonateClient(this, this, SKU_ITEM);
        Activity activity = mDonateClient.activity;
        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        mDonateClient.billingClient = new BillingClientImpl(null, activity, mDonateClient);
        // Connect to the billing service.
        mDonateClient.startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mDonateClient.queryPurchases();
            }
        });

        //Rate this APP
        try {
            // The config must be in place before shouldShowRateDialog reads it; when no dialog is
            // due, the static config is cleared back to null.
            RateThisApp.sConfig = new RateThisApp.Config(3, 15);
            if (RateThisApp.shouldShowRateDialog()) {
                RateUs();
            } else {
                RateThisApp.sConfig = null;
            }
        } catch (Exception e) {
            Log.e("nightvisionTAG", e.toString());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        if (action != null && action.equals("com.selvitro.BVRUltimate.action.AlarmStartAndRecord")) {
            CameraFragment camfrag = (CameraFragment) getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getName());
        }
    }

    /**
     * Uses the fragment's class name as both back-stack name and tag. If an entry with that name
     * exists, the entries above it are popped and that fragment shows again; for example, with
     * [Camera, Gallery] on the stack, choosing Camera pops Gallery and adds nothing. A new
     * transaction is only made when nothing was popped and no fragment carries the tag.
     */
    public final void changeFragment(Fragment f, boolean cleanStack) {
        String backStateName = f.getClass().getName();

        try {
            FragmentManager manager = getSupportFragmentManager();
            // Flag 0 pops the entries above the named one and keeps the named entry itself on the
            // stack.
            boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

            // Checking the tag as well stops a second copy of a fragment that was added without a
            // back-stack entry.
            if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) { //fragment not in back stack, create it.
                FragmentTransaction ft = manager.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.replace(R.id.content_frame, f, backStateName);
                // Only cleanStack true records a back-stack entry; false swaps the fragment in
                // without one, so back then skips it.
                if (cleanStack) {
                    ft.addToBackStack(backStateName);
                }
                ft.commit();
            }
        } catch (IllegalStateException exception) {
            Log.w("nightvisionTAG", "Unable to commit fragment, could be activity as been killed in background. " + exception.toString());
        }
    }

    /**
     * Turns on a named activity component in this package, then starts an in-app review request
     * and hands the resulting task to ReviewFlowListener. Any exception on the way is logged and
     * the app carries on without a review prompt.
     */
    public final void RateUs() {

        try {
            ComponentName componentName = new ComponentName(this.getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity");
            // DONT_KILL_APP applies the component change without stopping the running process.
            this.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            // Falls back to the activity itself when the application context is null.
            Context context = getApplicationContext() == null ? this : getApplicationContext();
            // request
            c controller = new c(new h(context));
            h reviewService = controller.a;

            h.b.f(4, "requestInAppReview (%s)", new Object[]{reviewService.c});
            i taskSource = new i();
            reviewService.a.a(new e(reviewService, taskSource, taskSource));
            m task = taskSource.a;

            // Launch the review flow once the review info is available.
            task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new ReviewFlowListener(this, controller));
        } catch (Exception e) {
            Log.e("nightvisionTAG", e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume, so alarm broadcasts only reach this receiver
        // while the activity is in the foreground.
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts from this app; both alarm actions
        // reach the same receiver through two filters.
        ContextCompat.registerReceiver(this, mMessageReceiver, new IntentFilter("com.selvitro.BVRUltimate.action.AlarmStartAndRecord"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mMessageReceiver, new IntentFilter("com.selvitro.BVRUltimate.action.AlarmStopAndKill"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first, so back never leaves the screen while the drawer covers
        // it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (manager.getBackStackEntryCount() >= 2) {
            manager.popBackStackImmediate();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // The first refusal found, scanning from the last entry, shows a toast naming that
            // permission and finishes the activity. Empty arrays leave the loop unrun and the
            // activity open.
            for (int index = permissions.length - 1; index >= 0; --index) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,
                            "Long exposure video camera - Required permission '" + permissions[index]
                                    + "' not granted, exiting", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Acts on the two alarm actions registered in onResume. Each looks up the camera fragment by
     * its class-name tag and does nothing if none is present, sets its recording State and
     * disables the video button before starting or stopping.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.selvitro.BVRUltimate.action.AlarmStartAndRecord":
                    CameraFragment camfrag = (CameraFragment) getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getName());
                    if (camfrag != null) {
                        // With a false cleanStack, an existing entry is popped back to, and
                        // otherwise the fragment is swapped in without a new back-stack entry; in
                        // both cases the camera shows before recording starts.
                        changeFragment(camfrag, false);
                        // State is set before startRecordingVideo runs; the stop branch below does
                        // the same before stopRecordingVideo.
                        camfrag.State = RecordingState.RECORDING_INIT;
                        camfrag.mButtonVideo.setEnabled(false);
                        camfrag.startRecordingVideo();
                    }
                    break;
                case "com.selvitro.BVRUltimate.action.AlarmStopAndKill":
                    CameraFragment camfrag2 = (CameraFragment) getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getName());
                    if (camfrag2 != null) {
                        camfrag2.State = RecordingState.RECORDING_STOPPING;
                        camfrag2.mButtonVideo.setEnabled(false);
                        camfrag2.stopRecordingVideo();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each fragment item builds a new instance, but changeFragment drops it when a fragment
        // with that class-name tag is already on the stack or attached. The image gallery item is
        // hidden in onCreate and opens a separate activity when present. Donate runs the
        // PlayDonateClient$3 runnable built around mDonateClient.
        int id = item.getItemId();
        if (id == R.id.nav_camera) {
            changeFragment(new CameraFragment(), true);
        } else if (id == R.id.nav_video_gallery) {
            changeFragment(new GalleryFragment(), true);
        } else if (id == R.id.nav_alarm) {
            changeFragment(new ClockFragment(), true);
        } else if (id == R.id.nav_settings) {
            changeFragment(new MainPreferenceFragment(), true);
        } else if (id == R.id.nav_image_gallery) {
            startActivity(new Intent(this, SpacePhotoActivity.class));
        } else if (id == R.id.nav_Donate) {
            new PlayDonateClient$3(mDonateClient).run();
        }
        // The drawer closes after any item, and returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onSetAlarmSuccess() {

        // Brings the camera fragment back after an alarm is set; it is found by the same
        // class-name tag changeFragment gives it.
        CameraFragment camfrag = (CameraFragment) getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getName());
        changeFragment(camfrag, false);
    }

    //endregion


    //region Ads

    public final void ConfigAds() {
        try {
            if (adsStatus == AdsStatus.AdsFree) {
                // If it's free, then let's remove ad views and purchasing menu option
                RelativeLayout mainLayout = findViewById(R.id.adsContainer);
                View banner = findViewById(R.id.adsContainer);
                if (banner != null && mainLayout != null) {
                    mainLayout.removeView(banner);
                    banner.setVisibility(View.GONE);
                    //change margin of fragment
                    FrameLayout fragContent = (FrameLayout) findViewById(R.id.content_frame);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fragContent.getLayoutParams();
                    // setMargins takes raw pixels, so the 5 is not scaled by screen density.
                    params.setMargins(0, 5, 0, 0); //substitute parameters for left, top, right, bottom
                    fragContent.setLayoutParams(params);
                }

                // find the drawer from the layout
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer != null) {
                    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                    if (navigationView != null) {
                        MenuItem item = navigationView.getMenu().findItem(R.id.nav_Donate);
                        if (item != null) {
                            item.setVisible(false);
                            // Asks the framework to rebuild the options menu after the Donate item
                            // is hidden.
                            this.invalidateOptionsMenu();
                        }
                    }
                }
            } else {
                adContainerView = (FrameLayout) findViewById(R.id.ad_view_container);
                checkForConsent();
                // Not child directed, not under age of consent, max content rating "MA"
                MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                        .setTagForChildDirectedTreatment(0)
                        .setTagForUnderAgeOfConsent(0)
                        .setMaxAdContentRating("MA")
                        .build());
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
            }
        } catch (Exception ex) {
            String error = ex.toString();
        }
    }

    /**
     * Asks for the stored consent status of the listed publisher ids. PERSONALIZED or
     * NON_PERSONALIZED is saved and a banner of that kind is loaded; UNKNOWN outside the EEA is
     * treated as personalized, while UNKNOWN inside the EEA, or where the location is unknown,
     * opens the consent form. A failed lookup loads no banner.
     */
    public final void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                switch (consentStatus) {
                    case PERSONALIZED:
                        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED, "programmatic");
                        // Posting defers loadBanner to the main thread's message queue through the
                        // container, so the banner is built on the UI thread from the listener's
                        // callback.
                        adContainerView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadBanner(ConsentStatus.PERSONALIZED);
                            }
                        });
                        break;
                    case NON_PERSONALIZED:
                        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED, "programmatic");
                        adContainerView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadBanner(ConsentStatus.NON_PERSONALIZED);
                            }
                        });
                        break;
                    case UNKNOWN:
                    default:
                        // Check if a user is in EEA
                        if (!ConsentInformation.getInstance(MainActivity.this.getBaseContext()).loadConsentData().isRequestLocationInEeaOrUnknown()) {
                            consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED, "programmatic");
                            adContainerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadBanner(ConsentStatus.PERSONALIZED);
                                }
                            });
                        } else {
                            //Request Consent
                            requestConsent();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    /**
     * Builds a consent form offering personalized and non-personalized ads, backed by the privacy
     * policy URL. load is asynchronous and onConsentFormLoaded shows the form; the choice made on
     * close is saved and drives loadBanner. A bad URL or a build failure is logged and no form
     * appears.
     */
    public void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://www.app-privacy.example/PrivacyPolicy.html#Home");
            form = new ConsentForm.Builder(this, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            // Consent form loaded successfully.
                            showConsentForm();
                        }

                        @Override
                        public void onConsentFormOpened() {
                            // Consent form was displayed.
                        }

                        @Override
                        public void onConsentFormClosed(
                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            // Consent form was closed.

                            if (userPrefersAdFree) {
                                // The form offers no ad-free option.
                            } else {
                                switch (consentStatus) {
                                    case PERSONALIZED:
                                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED, "programmatic");
                                        adContainerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadBanner(ConsentStatus.PERSONALIZED);
                                            }
                                        });
                                        break;
                                    case NON_PERSONALIZED:
                                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED, "programmatic");
                                        adContainerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadBanner(ConsentStatus.NON_PERSONALIZED);
                                            }
                                        });
                                        break;
                                    case UNKNOWN:
                                    default:
                                        // A closed form with no clear choice is saved and served
                                        // as non-personalized.
                                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED, "programmatic");
                                        adContainerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadBanner(ConsentStatus.NON_PERSONALIZED);
                                            }
                                        });
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            // Consent form error.
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
            // Showing is left to onConsentFormLoaded, because the form cannot be shown before
            // loading finishes.
            form.load();
        } catch (Exception ex) {
            Log.e("nightvisionTAG", ex.toString());
        }
    }

    /**
     * Shows the loaded form unless the activity is finishing; any failure while showing is logged.
     */
    public void showConsentForm() {
        if (form != null) {
            try {
                if (!isFinishing()) {
                    form.show();
                }
            } catch (Exception ex) {
                Log.e("nightvisionTAG", ex.toString());
            }
        }
    }

    /**
     * Builds a fresh AdView each call and empties the container first, so repeated consent results
     * leave a single banner. The size comes from getAdSize, and NON_PERSONALIZED adds the "npa"
     * network extra set to "1" to ask for non-personalized ads.
     */
    private void loadBanner(ConsentStatus consentStatus) {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Replace ad container with new ad view.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Calculate the width of the ad, taking into account the padding in the ad container.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest;
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            // Request non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            // Request personalized ads
            adRequest = new AdRequest.Builder().build();
        }

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width, or the full screen width when the container has not been laid
     * out, from pixels to dp and asks for an adaptive banner sized for the current orientation.
     * Example: width 0, screen 1080 px, density 2.625 gives 1080 / 2.625 = 411.4, truncated to 411
     * dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates rather than rounds, so the banner never comes out wider than the
        // available space.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    //endregion

    //region Buy
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases, String orderId) {
    }

    @Override
    public void onPurchaseConsumed(String purchaseToken, String orderId) {
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        // A null list keeps whatever list was stored before.
        if (skuDetailsList != null) {
            mSkuDetailsList = skuDetailsList;
        }
    }

    @Override
    public void onQueryPurchasesResponse(int responseCode, List<Purchase> purchasesList) {
        // Any purchase at all in the list counts as owning the extras; a null or empty list counts
        // as not owning them.
        boolean IsEx = false;
        if (purchasesList != null) {
            if (purchasesList.size() > 0) {
                IsEx = true;
            }
        }
        acknowledgedPurchase(IsEx);
    }

    /**
     * Compares the queried purchase state with the stored "IsEx" flag, which defaults to true.
     * Only on a change are adsStatus and the flag updated and ConfigAds run again; for example,
     * stored true and no purchase sets Real, stores false and sets up ads, and the next onCreate
     * reads false and starts as Real.
     */
    public void acknowledgedPurchase(boolean isEx) {
        // Compare the purchase state with the stored one.
        boolean IsEx = mSharedPreferences.getBoolean("IsEx", true);
        if (isEx != IsEx) {  // Reconfigure ads only if the stored status has changed.
            if ((isEx)) {
                adsStatus = AdsStatus.AdsFree;
                mSharedPreferences.edit().putBoolean("IsEx", true).apply();
            } else {
                adsStatus = AdsStatus.Real;
                mSharedPreferences.edit().putBoolean("IsEx", false).apply();
            }
            ConfigAds();
        }
    }


    //endregion


}
