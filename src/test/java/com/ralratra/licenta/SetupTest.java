/*
 * Walks MainActivity's first-run setup: draw an unlock gesture, draw it again to confirm, then
 * enter a four-digit PIN, after which the launcher entry is stored. The tests cover the refusals
 * (a straight line, a confirm that does not match), the PIN correction keys, back navigation
 * between the steps, a layout pass in the middle of a stroke, the denied-permission path, and when
 * LockerService is started. Steps are read through onStep and the gestureTextView title.
 */
package com.ralratra.licenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratra.licenta.activities.MainActivity;
import com.ralratra.licenta.control.DBProvider;
import com.ralratra.licenta.control.LockerService;
import com.ralratra.licenta.model.AppsModel;
import com.ralratra.licenta.model.Pattern;
import com.ralratra.licenta.model.PatternGesture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class SetupTest extends AppTestCase {

    @Test
    public void firstRunStoresGestureAndPinAndShowsTheLauncherRow() {
        MainActivity activity = setUpLauncher(zShape(), "1234").get();

        // The setup fragments leave nothing on the back stack once the PIN is saved.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        DBProvider dbProvider = DBProvider.getInstance(activity);
        ArrayList<Pattern> patterns = dbProvider.getAllPattern();
        assertEquals(1, patterns.size());
        assertEquals("launcher", patterns.get(0).getPackageName());
        assertEquals("1234", patterns.get(0).getPatternInt());
        ArrayList<PatternGesture> gestures = dbProvider.getAllPatternGesture();
        // One gesture drawing is stored as four bitmaps, all under "launcher".
        assertEquals(4, gestures.size());
        for (PatternGesture gesture : gestures) {
            assertEquals("launcher", gesture.getPackageName());
            assertNotNull(gesture.getPatternGesture());
        }
        ListView list = activity.findViewById(R.id.listView);
        // After setup the list holds the Launcher row plus the "New App" row for adding apps.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Launcher", ((AppsModel) list.getAdapter().getItem(0)).getAppName());
        assertEquals("New App", ((AppsModel) list.getAdapter().getItem(1)).getAppName());
    }

    @Test
    public void confirmRefusesAnotherDrawingAndTheFirstStepAStraightLine() {
        MainActivity activity = firstRun().get();

        // A vertical stroke is refused on the first step, which keeps its "Set" title.
        draw(onStep(activity, R.id.paintView), new float[][]{{160, 60}, {160, 400}});
        assertEquals("Gesture can not be a straight line", ShadowToast.getTextOfLatestToast());
        assertEquals("Set an unlock gesture", ((TextView) onStep(activity, R.id.gestureTextView)).getText().toString());

        draw(onStep(activity, R.id.paintView), zShape());
        // The confirm step compares against the first drawing, so a square after a Z is refused
        // and the step stays on confirm.
        draw(onStep(activity, R.id.paintView), squareShape());
        assertEquals("Gesture is not the same", ShadowToast.getTextOfLatestToast());
        assertEquals("Confirm gesture", ((TextView) onStep(activity, R.id.gestureTextView)).getText().toString());
    }

    @Test
    public void clearOneAndClearAllUndoPinDigits() {
        MainActivity activity = firstRun().get();
        draw(onStep(activity, R.id.paintView), zShape());
        draw(onStep(activity, R.id.paintView), zShape());
        android.view.View step = activity.getCurrentFragment().getView();

        // Trace: "12", clearOne leaves "1", "3" makes "13", and clearAll empties it. Then "567" is
        // still too short to save, and "8" completes "5678", which is stored; the trailing "9"
        // does not change it.
        tapPin(step, "12");
        step.findViewById(R.id.clearOne).performClick();
        tapPin(step, "3");
        step.findViewById(R.id.clearAll).performClick();
        tapPin(step, "567");
        assertTrue(DBProvider.getInstance(activity).getAllPattern().isEmpty());
        tapPin(step, "89");

        assertEquals("5678", DBProvider.getInstance(activity).getAllPattern().get(0).getPatternInt());
    }

    @Test
    public void aLayoutPassWhileDrawingKeepsTheStroke() {
        MainActivity activity = firstRun().get();
        View paintView = onStep(activity, R.id.paintView);
        // paintView is drawn into an offscreen canvas after every move, as a real frame would draw
        // it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888));
        long down = SystemClock.uptimeMillis();
        touch(paintView, down, MotionEvent.ACTION_DOWN, 60, 80);
        for (int step = 1; step <= 20; step++) {
            // The stroke runs right from (60,80) to (160,80) over steps 1–10, then down and right
            // to (260,300) over steps 11–20, each step adding 10 px across and 22 px down.
            touch(paintView, down, MotionEvent.ACTION_MOVE, 60 + step * 10, 80 + (step > 10 ? (step - 10) * 22 : 0));
            paintView.draw(canvas);
        }
        // A full layout pass is forced mid-stroke and given 100 ms to run; the stroke must survive
        // it.
        paintView.getRootView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int step = 1; step <= 5; step++) {
            // The last segment runs back left from (260,300) to (60,300), so the finished drawing
            // is not a straight line.
            touch(paintView, down, MotionEvent.ACTION_MOVE, 260 - step * 40, 300);
            paintView.draw(canvas);
        }
        touch(paintView, down, MotionEvent.ACTION_UP, 60, 300);
        idle();

        // The whole stroke is accepted as the first gesture, moving setup on to confirm.
        assertEquals("Confirm gesture", ((TextView) onStep(activity, R.id.gestureTextView)).getText().toString());
    }

    @Test
    public void backMovesBetweenSetupStepsButNotPastTheFirst() {
        MainActivity activity = firstRun().get();
        draw(onStep(activity, R.id.paintView), zShape());
        draw(onStep(activity, R.id.paintView), zShape());

        // Back walks from the PIN step to confirm and then to the first step; a third back stays
        // there and does not finish the activity.
        activity.onBackPressed();
        idle();
        assertEquals("Confirm gesture", ((TextView) onStep(activity, R.id.gestureTextView)).getText().toString());
        activity.onBackPressed();
        idle();
        assertEquals("Set an unlock gesture", ((TextView) onStep(activity, R.id.gestureTextView)).getText().toString());
        activity.onBackPressed();
        idle();
        assertEquals("Set an unlock gesture", ((TextView) onStep(activity, R.id.gestureTextView)).getText().toString());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void deniedPermissionClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request code 2 with READ_PHONE_STATE denied shows the toast and finishes the activity.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The application can not work without permission", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockerServiceStartsOnScreenOffAfterSetupAndOnLaterStarts() {
        MainActivity activity = setUpLauncher(zShape(), "1234").get();
        // Services started during setup are cleared, so only the start triggered by screen-off is
        // seen next.
        shadowOf(activity.getApplication()).clearStartedServices();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(LockerService.class.getName(), started.getComponent().getClassName());

        // A later launch after setup starts the service once; the trailing null check confirms
        // that no second start is queued.
        Robolectric.buildActivity(MainActivity.class).setup();
        started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(LockerService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
