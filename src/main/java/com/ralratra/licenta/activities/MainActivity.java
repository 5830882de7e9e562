/*
 * Main screen of an app-locking tool. It lists each stored pattern's app with its time value,
 * followed by a trailing "New App" entry. When no "launcher" pattern exists, it runs a setup chain
 * of gesture, confirm-gesture and pattern fragments; otherwise it starts LockerService. A
 * background thread collects launchable installed apps and posts them on EventBus as a
 * PackageList, and DBChanged events add rows to the list. Rewarded video ads gate both adding an
 * app and extending a row's time: the reward counter and the lenghen flag, set before the ad is
 * shown, decide what happens when the ad closes.
 */
package com.ralratra.licenta.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ralratra.licenta.R;
import com.ralratra.licenta.adapter.AppsAdapter;
import com.ralratra.licenta.control.Core;
import com.ralratra.licenta.control.DBProvider;
import com.ralratra.licenta.control.LockerService;
import com.ralratra.licenta.eventBus.DBChanged;
import com.ralratra.licenta.eventBus.OnActivityReady;
import com.ralratra.licenta.fragments.GestureFragment;
import com.ralratra.licenta.fragments.PatternFragment;
import com.ralratra.licenta.model.AppDatailes;
import com.ralratra.licenta.model.AppsModel;
import com.ralratra.licenta.model.PackageList;
import com.ralratra.licenta.model.Pattern;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener, DBProvider.IDbProvider {

    private static String TAG = "MainActivity";
    private DrawerLayout mainLayout;
    private PackageManager pm;
    private ListView listView;
    /**
     * Rows shown by the adapter. Rows are inserted at size() - 1 so the "New App" entry added last
     * in onCreate stays at the end, where the item click handler expects it.
     */
    private ArrayList<AppsModel> appsModelArrayList = new ArrayList<>();
    // for advertisements
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Built once and reused for the first ad load, every reload after an ad closes, and every
     * retry after a failed load.
     */
    private AdRequest request;
    private Handler handler;
    /**
     * Counts onRewarded calls since the last ad closed. A nonzero value when the ad closes means
     * the reward was earned, and it is reset to 0 once acted on.
     */
    private int reward;
    public DBProvider dbProvider;
    /**
     * Set only in onCreate, when a stored pattern has the package name "launcher". It chooses
     * between the setup chain and starting LockerService, and it changes how back presses behave.
     */
    private boolean launcher = false;
    /**
     * Set just before an ad is shown. True means the reward extends the time of row index; false
     * means it opens the add-app dialog.
     */
    private boolean lenghen = false;
    // for unlock launcher
    private int screenWidth;
    private int screenHeight;
    /**
     * Row position whose time the current ad will extend; read in onRewardedVideoAdClosed.
     */
    public static int index;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Becomes true only when the setup pattern step reports OK in this activity instance. The
     * screen-off receiver checks it before starting LockerService.
     */
    private boolean isLauncherSet = false;
    /**
     * Filled by the loader thread. onActivityReady reposts it once that thread has ended.
     */
    private ArrayList<AppDatailes> appDatailesList = new ArrayList<>();
    public int width, height;
    private AppsAdapter appsAdapter;
    /**
     * Marks the overlay-permission settings request so onActivityResult can recognise its result.
     */
    public static final int REQUEST_CODE = 10101;
    private Thread appsLoaderThread;
    /**
     * Label of the setup screen now showing: "Set an unlock gesture", "Confirm gesture" or
     * "PatternFragment". It stays "" until setup starts, and onBackPressed steps it backwards.
     */
    private String setupStep = "";

    /**
     * Builds everything in one pass: ads, drawer, list rows from stored patterns, the background
     * app loader, the permission check with either setup or service start, and the screen-off
     * receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mainLayout = findViewById(R.id.mainLayout);
        listView = findViewById(R.id.listView);
        pm = getApplicationContext().getPackageManager();
        dbProvider = DBProvider.getInstance(getApplicationContext());
        // Paired with removeDatabaseModifiedListener in onDestroy.
        dbProvider.addDatabaseModifiedListener(this);
        handler = new Handler();
        request = new AdRequest.Builder()
                .build();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The listener is attached before the first load, so load results reach this activity's ad
        // callbacks.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        reward = 0;
        mainLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "onDrawerOpened ");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Hides the status and navigation bars. onResume applies the same flags again.
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        appsAdapter = new AppsAdapter(getApplicationContext());

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        Log.d(TAG, "menuItem " + menuItem.getItemId());
                        Log.d(TAG, "menuItem " + menuItem.getTitle());
                        // The market: URI opens the store app. When nothing handles it,
                        // startActivity throws ActivityNotFoundException and the web store page is
                        // opened instead.
                        if (menuItem.getItemId() == R.id.rate) {
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                        // Opens an email chooser for feedback. If a chooser starts, this activity
                        // finishes; if no handler exists, a toast shows and the activity stays
                        // open.
                        if (menuItem.getItemId() == R.id.sendFeedBack) {
                            Log.i("Send email", "");
                            String[] TO = {"feedback@mail.example"};
                            String[] CC = {""};
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                            emailIntent.putExtra(Intent.EXTRA_CC, CC);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                            try {
                                startActivity(Intent.createChooser(emailIntent, "Choose your mail provider"));
                                finish();
                                Log.i("Finished sending email", "");
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(MainActivity.this,
                                        "There is no email client installed.", Toast.LENGTH_SHORT).show();
                            }

                        }

                        Log.d(TAG, "Click ");

                        // Every item closes the drawer and returns true, so the tapped item is
                        // shown as selected.
                        mainLayout.closeDrawers();
                        return true;
                    }
                });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The home button shows the menu icon; onOptionsItemSelected turns its press into opening
        // the drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        Log.d(TAG, "onCreate");
        EventBus.getDefault().register(this);

        Log.d(TAG, "Get all saved patterns");
        // Patterns are read on the main thread. This first loop only logs them; the second loop
        // below builds rows from the same list.
        ArrayList<Pattern> patternArrayList = dbProvider.getAllPattern();
        for (int i = 0; i < patternArrayList.size(); i++) {
            Log.d(TAG, patternArrayList.get(i).getPatternInt() + " ");
        }
        // Runs off the main thread. It keeps only installed apps that have a launch intent,
        // records package name, icon and label for each, and posts the collected list.
        appsLoaderThread = new Thread() {
            @Override
            public void run() {
                final PackageManager pm = getPackageManager();
                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                for (int i = 0; i < packages.size(); i++) {
                    if (pm.getLaunchIntentForPackage(packages.get(i).packageName) != null) {
                        String appName;
                        if (packages.get(i) != null) {
                            appName = (String) pm.getApplicationLabel(packages.get(i));
                        } else {
                            appName = "(unknown)";
                        }
                        appDatailesList.add(new AppDatailes(packages.get(i).packageName, packages.get(i).loadIcon(pm), appName));
                    }
                }
                PackageList packageList = new PackageList(appDatailesList);
                // Posted from this background thread; each subscriber's thread mode decides where
                // it is delivered.
                EventBus.getDefault().post(packageList);
            }//run
        }; // Thread
        appsLoaderThread.start();

        // A "launcher" pattern becomes a fixed "Launcher" row with a lock icon and time "0". Any
        // other pattern takes its icon and label from PackageManager, falling back to a null icon
        // and "(unknown)" when the package is not installed.
        for (int i = 0; i < patternArrayList.size(); i++) {
            if (patternArrayList.get(i).getPackageName().equals("launcher")) {
                launcher = true;
                Drawable myDrawable = getResources().getDrawable(R.drawable.ic_locked);
                appsModelArrayList.add(new AppsModel(
                        "0",
                        "Launcher",
                        myDrawable,
                        "launcher"));
            }

            if (!patternArrayList.get(i).getPackageName().equals("launcher")) {
                Log.d(TAG, "patternArrayList launcher " + patternArrayList.get(i).getPackageName());
                Drawable d = null;
                try {
                    // d stays null when the package cannot be found.
                    d = getPackageManager().getApplicationIcon(patternArrayList.get(i).getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                ApplicationInfo appInfo = null;
                try {
                    appInfo = pm.getApplicationInfo(patternArrayList.get(i).getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                }
                // The label comes from the installed app's ApplicationInfo; a missing package
                // gives the "(unknown)" text instead.
                String appName = (String) ((appInfo != null) ? pm.getApplicationLabel(appInfo) : "(unknown)");
                appsModelArrayList.add(new AppsModel(
                        patternArrayList.get(i).getTime(),
                        appName,
                        d,
                        patternArrayList.get(i).getPackageName()));
            }
        }
        // Trailing placeholder row with a null package name; the item click handler treats the
        // last position as this row.
        appsModelArrayList.add(new AppsModel(
                "0",
                "New App",
                ContextCompat.getDrawable(getApplicationContext(), R.drawable.add_icon_24dp),
                null
        ));

        appsAdapter.setItems(appsModelArrayList);

        appsAdapter.setCallback(new AppsAdapter.Callback() {
            @Override
            public void onDeleteButtonPressed(int position) {
                Log.d(TAG, "PositionD " + position + " packageName " + appsModelArrayList.get(position).getPackageName());
                dbProvider.deleteTitle(appsModelArrayList.get(position).getPackageName());
                appsModelArrayList.remove(position);
                updateUi();
            }

            @Override
            public void onModifyButtonPressed(int position) {
                Log.d(TAG, "PositionM " + position + " packageName " + appsModelArrayList.get(position).getPackageName());
                Intent intent = new Intent(MainActivity.this, AlertDialogActivity.class);
                intent.putExtra("package", appsModelArrayList.get(position).getPackageName());
                startActivity(intent);
            }

            @Override
            public void onAdvertiseButtonPressed(int index) {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                    lenghen = true;
                    MainActivity.index = index;
                }
            }
        });
        listView.setAdapter(appsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                Log.d(TAG, "Position " + position);
                // Only the last row ("New App") reacts. For example, with three stored patterns
                // the list holds 4 rows, so only position 3 matches. lenghen = false means a
                // rewarded close opens the add-app dialog.
                if (position == appsModelArrayList.size() - 1) {
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                        lenghen = false;
                    } else {
                        Toast.makeText(getApplicationContext(), "No ads at this time, check your internet connection or try again later", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // If the WindowManager is null, the metrics stay at their defaults and both sizes are
        // taken from them.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        screenWidth = displayMetrics.widthPixels;
        Log.d(TAG, "screenWidth " + screenWidth);
        screenHeight = displayMetrics.heightPixels;
        // isPermissionGranted may start a permission request and return false; in that case setup
        // continues in onRequestPermissionsResult.
        if (isPermissionGranted()) {


            // No stored launcher pattern, so setup runs. Each step's OK callback pushes the next
            // fragment, and the same AppDatailes with package "launcher" is passed through every
            // step.
            if (!launcher) {
                setupStep = "Set an unlock gesture";
                final AppDatailes appDatailes = new AppDatailes("launcher", null, "launcher");

                // The height passed includes the status bar because the layout is fullscreen. For
                // example, 1794 px of display plus a 72 px status bar gives 1866.
                addFragment(GestureFragment.newInstance(appDatailes, "Set an unlock gesture", screenHeight
                                + getStatusBarHeight(), screenWidth, false, null, null, new GestureFragment.IGestureFragmentListener() {
                            @Override
                            public void onOkButtonPressed(final Bitmap gesture1, Bitmap gesture2, Bitmap gesture3, final Bitmap gesture4) {
                                setupStep = "Confirm gesture";
                                // First gesture inserted
                                addFragment(GestureFragment.newInstance(appDatailes, "Confirm gesture", screenHeight
                                                + getStatusBarHeight(), screenWidth, false, gesture1, null, new GestureFragment.IGestureFragmentListener() {
                                            @Override
                                            public void onOkButtonPressed(final Bitmap gesture1, Bitmap gesture2, Bitmap gesture3, final Bitmap gesture4) {
                                                setupStep = "PatternFragment";
                                                // PatternFragment receives all four bitmaps reported
                                                // by the confirm step.
                                                addFragment(PatternFragment.newInstance(appDatailes, false,
                                                        gesture1, gesture2, gesture3, gesture4, new PatternFragment.IPatternFragment() {
                                                            @Override
                                                            public void onOkButtonPressed(boolean saved, String key) {
                                                                // Pops every setup fragment off the back stack, then
                                                                // lets the screen-off receiver start LockerService.
                                                                clearBackStack(0);
                                                                isLauncherSet = true;

                                                            }
                                                        }));

                                            }
                                        })

                                );


                            } // onFirstGestureInserted
                        })
                );
            } else {
                // From API 26 a service started this way must be started with
                // startForegroundService, and the service then has to call startForeground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(getApplicationContext(), LockerService.class));
                } else {
                    startService(new Intent(getApplicationContext(), LockerService.class));
                }
            }
        }

        // Registered at runtime here and unregistered in onDestroy.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);


        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On screen off, LockerService starts only if setup finished in this activity
                // instance. Screen on is only logged.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.d(TAG, "android.intent.action.SCREEN_OFF");
                    if (isLauncherSet) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(new Intent(getApplicationContext(), LockerService.class));
                        } else {
                            startService(new Intent(getApplicationContext(), LockerService.class));
                        }
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    Log.d(TAG, "android.intent.action.SCREEN_ON");
                }
            }//end onReceive(Context context, Intent intent)
        };//end  BroadcastReceiver
        registerReceiver(broadcastReceiver, filter);

    }

    /**
     * Looks up the platform's status_bar_height dimension by name; returns 0 when that resource is
     * not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The toolbar's home button opens the drawer from its start edge; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mainLayout.openDrawer(Gravity.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Code 2 matches the request made in isPermissionGranted. An empty results array, which a
     * cancelled request can produce, is handled like a denial: a toast shows and the activity
     * finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Same three-step setup chain as in onCreate, started here once the permission
                    // is granted.
                    if (!launcher) {
                        final AppDatailes appDatailes = new AppDatailes("launcher", null, "launcher");
                        setupStep = "Set an unlock gesture";

                        addFragment(GestureFragment.newInstance(appDatailes, "Set an unlock gesture", screenHeight + getStatusBarHeight(), screenWidth, false, null, null, new GestureFragment.IGestureFragmentListener() {
                                    @Override
                                    public void onOkButtonPressed(final Bitmap gesture1, Bitmap gesture2, Bitmap gesture3, final Bitmap gesture4) {

                                        setupStep = "Confirm gesture";
                                        // First gesture inserted
                                        addFragment(GestureFragment.newInstance(appDatailes, "Confirm gesture", screenHeight + getStatusBarHeight(), screenWidth, false, gesture1, gesture3, new GestureFragment.IGestureFragmentListener() {
                                                    @Override
                                                    public void onOkButtonPressed(final Bitmap gesture1, Bitmap gesture2, Bitmap gesture3, final Bitmap gesture4) {
                                                        // second gesture inserted
                                                        setupStep = "PatternFragment";
                                                        addFragment(PatternFragment.newInstance(appDatailes, false,
                                                                gesture1, gesture2, gesture3, gesture4, new PatternFragment.IPatternFragment() {
                                                                    @Override
                                                                    public void onOkButtonPressed(boolean saved, String key) {

                                                                        // Ends setup as in onCreate: empties the back stack
                                                                        // and lets the screen-off receiver start
                                                                        // LockerService.
                                                                        clearBackStack(0);
                                                                        isLauncherSet = true;

                                                                    }
                                                                }));
                                                    }
                                                })
                                        );
                                    } // onFirstGestureInserted
                                })
                        );
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "The application can not work without permission", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }

    /**
     * READ_PHONE_STATE is a runtime permission from API 23. When it is missing, this fires an
     * asynchronous request with code 2 and returns false at once; below API 23 it always returns
     * true.
     */
    public boolean isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {
                Log.v("TAG", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Returns false after sending the user to the system overlay settings for this package.
     * Because onStart calls it, the check repeats on every start.
     */
    public boolean checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (!Settings.canDrawOverlays(this)) {
            /** if not construct intent to request permission */
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            /** request permission via start activity for result */
            startActivityForResult(intent, REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * Only logs for the overlay request; the next onStart checks again through
     * checkDrawOverlayPermission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            Log.d(TAG, "onActivityResult");
            Settings.canDrawOverlays(this);
        }
    }

    /**
     * If the loader is still running, a runnable waits 150 ms, then joins the thread on the main
     * thread. The list then reaches subscribers through the thread's own post. If the loader has
     * finished, the collected list is posted again here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityReady(OnActivityReady onActivityReady) {
        if (appsLoaderThread.isAlive()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        appsLoaderThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }, 150);
        } else {
            Log.d(TAG, "EventBus isAlive, NO");
            PackageList packageList = new PackageList(appDatailesList);
            EventBus.getDefault().post(packageList);
        }
        Log.d(TAG, "EventBus " + onActivityReady.onAlertDialogActivityReady);
    }

    /**
     * Three cases by package name. "launcher" adds a "Launcher" row if no row has that name. Any
     * other name except "delete" adds a row with the app's label. "delete" is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDBChanged(DBChanged dbChanged) {
        if (dbChanged.pattern.getPackageName().equals("launcher") && !dbChanged.pattern.getPackageName().equals("delete")) {
            Log.d(TAG, "Delete " + dbChanged.pattern.getPackageName());
            Drawable myDrawable = getResources().getDrawable(R.drawable.ic_locked);
            boolean exists = false;
            for (int i = 0; i < appsModelArrayList.size(); i++) {
                if (appsModelArrayList.get(i).getAppName().equals("Launcher")) {
                    exists = true;
                }
            }
            if (!exists) {
                // Inserting at size() - 1 keeps "New App" last. For example, [A, New App] has size
                // 2, so the new row goes to index 1, giving [A, Launcher, New App].
                appsModelArrayList.add(appsModelArrayList.size() - 1, new AppsModel(
                        dbChanged.pattern.getTime(),
                        "Launcher",
                        myDrawable,
                        dbChanged.pattern.getPackageName()));
            }
            updateUi();
        }
        if (!dbChanged.pattern.getPackageName().equals("launcher") && !dbChanged.pattern.getPackageName().equals("delete")) {
            Log.d(TAG, "Delete " + dbChanged.pattern.getPackageName());
            Drawable appIcon = null;
            try {
                appIcon = getPackageManager().getApplicationIcon(dbChanged.pattern.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(dbChanged.pattern.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
            }
            String appName = (String) ((appInfo != null) ? pm.getApplicationLabel(appInfo) : "(unknown)");
            boolean exists = false;
            for (int i = 0; i < appsModelArrayList.size(); i++) {
                // Duplicates are found by label, not package. Two missing packages both labelled
                // "(unknown)" therefore yield only one row.
                if (appsModelArrayList.get(i).getAppName().equals(appName)) {
                    exists = true;
                }
            }
            if (!exists) {
                appsModelArrayList.add(appsModelArrayList.size() - 1, new AppsModel(
                        dbChanged.pattern.getTime(),
                        appName,
                        appIcon,
                        dbChanged.pattern.getPackageName()));
            }
            updateUi();
        }

        if (dbChanged.pattern.getPackageName().equals("delete") && !dbChanged.pattern.getPackageName().equals("launcher")) {
            Log.d(TAG, "Modify " + dbChanged.pattern.getPackageName());

        }

    }

    /**
     * Passes the list to the adapter again and redraws, after any change to appsModelArrayList.
     */
    public void updateUi() {
        appsAdapter.setItems(appsModelArrayList);
        appsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Resume, pause and destroy calls on the ad follow the activity's own lifecycle.
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Rechecks the overlay permission on every start, which can send the user to settings.
        checkDrawOverlayPermission();
        super.onStart();
    }

    /**
     * Pops existing back stack entries whose name starts with the class name, then adds the
     * fragment over the main layout. The fragment's simple name is used both as its tag and as its
     * back stack entry name, which is what lets getCurrentFragment find it later.
     */
    public void addFragment(Fragment fragment) {
        clearFragmentsOfTag(fragment.getClass().getName());

        Fragment currentFragment = getCurrentFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.mainLayout, fragment, fragment.getClass().getSimpleName());

        // The previous top fragment is hidden rather than removed, and told to pause, so going
        // back can show it again.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            currentFragment.onPause();
        }

        transaction.addToBackStack(fragment.getClass().getSimpleName());

        // Commits even after the activity state has been saved; such a transaction can be lost if
        // the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    private void clearFragmentsOfTag(String tag) {
        // popBackStackImmediate changes the entry count and indices while this loop runs.
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
            if (getSupportFragmentManager().getBackStackEntryAt(i).getName().startsWith(tag)) {
                getSupportFragmentManager().popBackStackImmediate(getSupportFragmentManager().getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Uses the top back stack entry's name as a fragment tag. Returns null when the stack is empty
     * or no fragment has that tag.
     */
    public Fragment getCurrentFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    private void clearBackStack(int from) {
        FragmentManager fm = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, asynchronously.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate. Clearing the handler also drops pending ad
        // retries and a pending join runnable.
        EventBus.getDefault().unregister(this);
        mRewardedVideoAd.destroy(this);
        dbProvider.removeDatabaseModifiedListener(this);
        unregisterReceiver(broadcastReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onBackPressed() {
        // While no launcher pattern is stored, back only moves between setup screens. On the first
        // screen, or before setup has started (setupStep is ""), it does nothing, so setup
        // can't be left with back.
        if (!launcher) {

            if (setupStep.equals("Set an unlock gesture")) ;

            // Order matters here. Each branch moves setupStep one step back, and "Confirm
            // gesture" is tested before "PatternFragment". That way a press on the pattern step
            // pops only once. Swapping the two checks would pop twice in one press.
            if (setupStep.equals("Confirm gesture")) {
                setupStep = "Set an unlock gesture";
                super.onBackPressed();
            }

            if (setupStep.equals("PatternFragment")) {
                setupStep = "Confirm gesture";
                super.onBackPressed();
            }
        } else super.onBackPressed();

    }

    @Override
    protected void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }


    /**
     * The database listener callbacks do nothing here; list changes arrive through onDBChanged.
     */
    @Override
    public void onPatternInserted(Pattern pattern) {

    }

    @Override
    public void onPatternUpdated(long patternId, String packageName) {

    }

    @Override
    public void onDeletePressed(String packageName) {

    }

    @Override
    public void onGestureInserted(Bitmap bitmap, String packageName) {

    }

    // adds methods
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(Core.adUnitId, request);
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Starts loading the next ad at once, so one may be ready for the next tap. Nothing else
     * happens unless a reward was counted.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
        // Reward earned through the "New App" row: opens AlertDialogActivity with "addApp" as the
        // package extra.
        if (reward != 0 && !lenghen) {
            Intent intent = new Intent(this, AlertDialogActivity.class);
            intent.putExtra("package", "addApp");
            startActivity(intent);
            Log.d(TAG, "onActivityResult " + appsModelArrayList.size());
            reward = 0;
        } else if (reward != 0) {
            // Times are epoch seconds stored as strings, and Long.parseLong throws on non-numeric
            // text. For example, with a stored time of 1000, a current time of 900 and
            // Core.appTime T, the difference is 100, so the new time is 1000 + T.
            long time = Long.parseLong(appsModelArrayList.get(index).getTime()) + Core.appTime;
            long difference = Long.parseLong(appsModelArrayList.get(index).getTime()) - System.currentTimeMillis() / 1000;
            if (difference > 0) {
                DBProvider.getInstance(getApplicationContext()).updateTime(appsModelArrayList.get(index).getPackageName(), time + "");
                appsModelArrayList.get(index).setTime(time + "");
            } else {
                time = System.currentTimeMillis() / 1000 + Core.appTime;
                DBProvider.getInstance(getApplicationContext()).updateTime(appsModelArrayList.get(index).getPackageName(), time + "");
                appsModelArrayList.get(index).setTime(time + "");
            }
            reward = 0;
            updateUi();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d(TAG, "Ads " + request.isTestDevice(getApplicationContext()));
        // On failure, loading is retried after 4 seconds. This repeats for as long as loads keep
        // failing, until the activity is destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRewardedVideoAd.loadAd(Core.adUnitId, request);
            }
        }, 4000); // load add after four seconds
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d("Adds", "You receive " + rewardItem.getAmount() + " " + rewardItem.getType());
        reward++;
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    // end adds methods
    public void showDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);

            if (appList.size() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Usage Access").setMessage("App will not run without usage access permissions.").setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(DialogInterface dialog, int which) {
                        //Open usage access settings
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // The settings screen is launched in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 0);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).create();
                // TYPE_APPLICATION_OVERLAY lets the dialog show above other apps. It requires API
                // 26 and the draw-over-apps permission; before API 26 TYPE_PHONE does the same.
                alertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
                alertDialog.show();
            }
        }
    }
}
