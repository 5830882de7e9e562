package com.ralratra.licenta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.ralratra.licenta.activities.AlertDialogActivity;
import com.ralratra.licenta.activities.MainActivity;
import com.ralratra.licenta.control.DBProvider;
import com.ralratra.licenta.control.MyPhoneStateListener;
import com.ralratra.licenta.model.AppDatailes;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Test helpers: a fresh start for the app's singletons, and a finger that draws on a view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    @After
    public void resetSingletons() throws Exception {
        Field instance = DBProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DBProvider) instance.get(null)).close();
        }
        setStatic(DBProvider.class, "instance", null);
        setStatic(MyPhoneStateListener.class, "instance", null);
        setStatic(MobileAds.class, "rewardedVideoAd", null);
        setStatic(EventBus.class, "defaultInstance", null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The views added to the window manager, the app's overlays among them. */
    protected static List<View> windowViews() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The current step's view of the activity's top fragment. */
    protected static <T extends View> T onStep(MainActivity activity, int id) {
        return activity.getCurrentFragment().getView().findViewById(id);
    }

    /** Taps digits on the PIN step and lets its 50 ms save run. */
    protected static void tapPin(View step, String digits) {
        for (char digit : digits.toCharArray()) {
            step.findViewById(DIGITS[digit - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static final int[] DIGITS = {R.id.dots0, R.id.dots1, R.id.dots2, R.id.dots3, R.id.dots4,
            R.id.dots5, R.id.dots6, R.id.dots7, R.id.dots8, R.id.dots9};

    /** A first start with the phone and draw-over-apps permissions granted. */
    protected static ActivityController<MainActivity> firstRun() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * First-run setup as a new user does it: the phone and draw-over-apps permissions granted, the unlock gesture
     * drawn and confirmed, the PIN tapped.
     */
    protected static ActivityController<MainActivity> setUpLauncher(float[][] gesture, String pin) {
        ActivityController<MainActivity> controller = firstRun();
        MainActivity activity = controller.get();
        draw(onStep(activity, R.id.paintView), gesture);
        draw(onStep(activity, R.id.paintView), gesture);
        tapPin(activity.getCurrentFragment().getView(), pin);
        return controller;
    }

    /**
     * Adds an app as a user does: "New App", the rewarded ad played to its reward and close, the
     * app picked in the dialog, then gesture, confirm and PIN.
     */
    protected static AlertDialogActivity addApp(MainActivity activity, String packageName, float[][] gesture, String pin) {
        AlertDialogActivity dialog = openAppPicker(activity).get();
        pickApp(dialog, packageName);
        drawConfirmAndPin(dialog, gesture, pin);
        return dialog;
    }

    /** "New App" with the rewarded ad played to its reward and close: the dialog that it opens. */
    protected static ActivityController<AlertDialogActivity> openAppPicker(MainActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
        ad.setLoaded(true);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        ad.getRewardedVideoAdListener().onRewarded(REWARD);
        ad.getRewardedVideoAdListener().onRewardedVideoAdClosed();
        return Robolectric.buildActivity(AlertDialogActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /** Taps the app in the dialog's list. */
    protected static void pickApp(AlertDialogActivity dialog, String packageName) {
        idle();
        ListView packages = dialog.findViewById(R.id.packageListView);
        for (int i = 0; i < packages.getAdapter().getCount(); i++) {
            if (((AppDatailes) packages.getAdapter().getItem(i)).getPackageName().equals(packageName)) {
                packages.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /** Setup with the Z gesture and PIN 1234, then Notes added with a square and PIN 5678. */
    protected static MainActivity setUpWithNotes() {
        installApp("com.example.notes", "Notes");
        MainActivity activity = setUpLauncher(zShape(), "1234").get();
        addApp(activity, "com.example.notes", squareShape(), "5678");
        idle();
        return activity;
    }

    /** The dialog's gesture, confirm and PIN steps. */
    protected static void drawConfirmAndPin(AlertDialogActivity dialog, float[][] gesture, String pin) {
        draw(dialog.getCurrentFragment().getView().findViewById(R.id.paintView), gesture);
        draw(dialog.getCurrentFragment().getView().findViewById(R.id.paintView), gesture);
        tapPin(dialog.getCurrentFragment().getView(), pin);
    }

    protected static final RewardItem REWARD = new RewardItem() {
        public String getType() {
            return "coins";
        }

        public int getAmount() {
            return 1;
        }
    };

    /** Installs an app with a launcher activity. */
    protected static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    /** Points of a zigzag "Z" across the upper part of a view. */
    protected static float[][] zShape() {
        return new float[][]{{60, 80}, {260, 80}, {60, 300}, {260, 300}};
    }

    /** Points of a square drawn as one stroke. */
    protected static float[][] squareShape() {
        return new float[][]{{60, 80}, {260, 80}, {260, 300}, {60, 300}, {60, 90}};
    }

    /** Points of a triangle drawn as one stroke. */
    protected static float[][] triangleShape() {
        return new float[][]{{160, 60}, {280, 320}, {40, 320}, {155, 70}};
    }

    /**
     * Draws one stroke through the corners, in steps of 8 px, and has the view draw a frame
     * between moves, standing in for the display.
     */
    protected static void draw(View view, float[][] corners) {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1]);
        for (int c = 1; c < corners.length; c++) {
            float dx = corners[c][0] - corners[c - 1][0];
            float dy = corners[c][1] - corners[c - 1][1];
            int steps = (int) Math.max(1, Math.hypot(dx, dy) / 8);
            for (int s = 1; s <= steps; s++) {
                touch(view, down, MotionEvent.ACTION_MOVE, corners[c - 1][0] + dx * s / steps, corners[c - 1][1] + dy * s / steps);
                view.draw(canvas);
            }
        }
        float[] last = corners[corners.length - 1];
        touch(view, down, MotionEvent.ACTION_UP, last[0], last[1]);
        idle();
    }

    protected static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
