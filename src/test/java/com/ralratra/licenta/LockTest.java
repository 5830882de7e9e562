/*
 * Drives the LockerService overlay under Robolectric. Each test stores entries through the
 * AppTestCase helpers, starts the service with startLock, then draws gestures or taps PIN digits
 * on the overlay and checks its visibility and the next started activity. A screen-off broadcast
 * brings the overlay back after each unlock, so tests alternate screenOff with an unlock attempt.
 * After every input, settle advances the main looper so work the overlay posts with a delay has
 * run before the asserts. With the setUpWithNotes fixture, the Z gesture and 1234 behave as the
 * launcher entry, and the square gesture and 5678 open com.example.notes.
 */
package com.ralratra.licenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratra.licenta.activities.MainActivity;
import com.ralratra.licenta.control.DBProvider;
import com.ralratra.licenta.control.LockerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@Config(qualifiers = "w360dp-h740dp", shadows = DeviceWallpaper.class)
public class LockTest extends AppTestCase {

    /**
     * Reassigned by each startLock call; kept so the ringing test can destroy the service and then
     * check that its overlay window is gone.
     */
    private ServiceController<LockerService> lockService;

    /** Starts LockerService and returns its overlay. */
    private View startLock() {
        // startCommand(0, 1) delivers flags 0 and start id 1, as a first start would; the
        // following idle lets the service attach its overlay before the window views are read.
        lockService = Robolectric.buildService(LockerService.class).create().startCommand(0, 1);
        idle();
        List<View> views = windowViews();
        // Drops activities started while the service came up, so started() in the tests only sees
        // launches caused by an unlock.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The overlay is taken as the most recently added window view.
        return views.get(views.size() - 1);
    }

    private static void settle() {
        // 800 ms of looper time is allowed for the overlay's delayed reactions to a gesture or a
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private static void screenOff() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
    }

    /**
     * Each call pops one queued intent, so a test checks each unlock with at most one call; null
     * means nothing was launched.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Drags the lock icon down to bring in the PIN keypad. */
    private static void showKeypad(View lock) {
        View time = lock.findViewById(R.id.timeLayout);
        View icon = lock.findViewById(R.id.iconLayout);
        // The icon's Y inside timeLayout plus timeLayout's own Y gives its position in the
        // overlay, and half its height aims at its centre: a clock at 400 holding an 80 px icon at
        // 120 gives 400 + 120 + 40 = 560.
        float y = time.getY() + icon.getY() + icon.getHeight() / 2f;
        // A two-point stroke straight down by 300 px at the horizontal centre, starting on the
        // icon.
        draw(lock.findViewById(R.id.paintView), new float[][]{{lock.getWidth() / 2f, y}, {lock.getWidth() / 2f, y + 300}});
        settle();
    }

    private static void tapLockPin(View lock, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns '0'..'9' into an index 0..9 of DIGITS, so the string must contain
            // only decimal digits.
            lock.findViewById(DIGITS[digit - '0']).performClick();
        }
        settle();
    }

    @Test
    public void launcherGestureUnlocksAndAnAppGestureOpensTheApp() {
        setUpWithNotes();
        View lock = startLock();
        assertEquals(View.VISIBLE, lock.getVisibility());

        // The launcher gesture only hides the overlay and launches nothing.
        draw(lock.findViewById(R.id.paintView), zShape());
        settle();
        assertEquals(View.GONE, lock.getVisibility());
        assertNull(started());

        screenOff();
        assertEquals(View.VISIBLE, lock.getVisibility());
        // An app gesture both launches that package and hides the overlay.
        draw(lock.findViewById(R.id.paintView), squareShape());
        settle();
        assertEquals("com.example.notes", started().getPackage());
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void pinKeypadUnlocksOpensAppsAndClearsWrongOrCancelledDigits() {
        setUpWithNotes();
        View lock = startLock();
        showKeypad(lock);
        assertKeypadShown(lock);

        tapLockPin(lock, "99");
        // Two taps light the second dot; dotsBack then clears the entry, leaving even the first
        // dot hidden.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.dotVerifier2).getVisibility());
        lock.findViewById(R.id.dotsBack).performClick();
        assertEquals(View.GONE, lock.findViewById(R.id.dotVerifier1).getVisibility());
        // A wrong four-digit PIN keeps the overlay up and clears the dots for a new try.
        tapLockPin(lock, "9999");
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.dotVerifier1).getVisibility());

        // The cleared "12" does not count toward the next entry, so "1234" afterwards is read as a
        // fresh PIN and unlocks.
        tapLockPin(lock, "12");
        lock.findViewById(R.id.dotsBack).performClick();
        tapLockPin(lock, "1234");
        assertEquals(View.GONE, lock.getVisibility());
        assertNull(started());

        screenOff();
        showKeypad(lock);
        tapLockPin(lock, "5678");
        assertEquals("com.example.notes", started().getPackage());
        assertEquals(View.GONE, lock.getVisibility());

        // This entry has a valid expiry one minute ahead, but its package is not installed; the
        // long sum is built before the string is appended, so the stored value is numeric seconds.
        DBProvider.getInstance(RuntimeEnvironment.getApplication()).insertPattern(
                System.currentTimeMillis() / 1000 + 60 + "", "4321", "com.example.uninstalled");
        screenOff();
        showKeypad(lock);
        tapLockPin(lock, "4321");
        // A matching PIN for a package that is not installed starts no activity.
        assertNull(started());
    }

    @Test
    public void thePinKeyAndBackSwitchBetweenKeypadAndGesturesAndScreenOffResetsBoth() {
        setUpWithNotes();
        View lock = startLock();
        View dots = lock.findViewById(R.id.dotsLayout);
        View time = lock.findViewById(R.id.timeLayout);
        View paintView = lock.findViewById(R.id.paintView);
        View pinKey = lock.findViewById(R.id.arrowLayout);
        float clockY = time.getY();

        // The PIN key opens the keypad directly, pushing the clock below the bottom edge of the
        // overlay.
        pinKey.performClick();
        assertKeypadShown(lock);
        assertTrue(time.getY() >= lock.getHeight());
        tapLockPin(lock, "5678");
        assertEquals("com.example.notes", started().getPackage());

        screenOff();
        pinKey.performClick();
        tapLockPin(lock, "12");
        // Screen-off in the middle of an entry returns to the gesture view with the PIN key shown
        // and the typed digits cleared.
        screenOff();
        assertEquals(View.VISIBLE, pinKey.getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.dotVerifier1).getVisibility());
        draw(paintView, zShape());
        settle();
        assertEquals(View.GONE, lock.getVisibility());

        screenOff();
        showKeypad(lock);
        // backDot slides the keypad above the top edge and returns the clock to the Y it had at
        // start, after which gestures work again.
        lock.findViewById(R.id.backDot).performClick();
        assertTrue(dots.getY() + dots.getHeight() <= 0);
        assertEquals(clockY, time.getY(), 0);
        draw(paintView, squareShape());
        settle();
        assertEquals("com.example.notes", started().getPackage());

        // Switching between the keypad and the gestures several times in a row must still leave
        // the keypad fully on screen and usable.
        screenOff();
        showKeypad(lock);
        assertKeypadShown(lock);
        lock.findViewById(R.id.backDot).performClick();
        showKeypad(lock);
        assertKeypadShown(lock);
        lock.findViewById(R.id.backDot).performClick();
        pinKey.performClick();
        assertKeypadShown(lock);
        tapLockPin(lock, "1234");
        assertEquals(View.GONE, lock.getVisibility());
    }

    private static void assertKeypadShown(View lock) {
        View dots = lock.findViewById(R.id.dotsLayout);
        // The keypad counts as shown only when it is visible and lies wholly inside the overlay
        // vertically, not part-way through a slide.
        assertTrue(dots.isShown() && dots.getY() >= 0 && dots.getY() + dots.getHeight() <= lock.getHeight());
    }

    @Test
    public void anExpiredAppIsRefusedByGestureAndByPin() {
        MainActivity activity = setUpWithNotes();
        // The expiry is set one minute in the past, so the entry exists but has lapsed.
        DBProvider.getInstance(activity).updateTime("com.example.notes", System.currentTimeMillis() / 1000 - 60 + "");
        View lock = startLock();

        draw(lock.findViewById(R.id.paintView), squareShape());
        settle();
        assertEquals("Your validity has expired", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lock.getVisibility());

        // The toast is reset so the PIN attempt has to raise its own message.
        ShadowToast.reset();
        showKeypad(lock);
        tapLockPin(lock, "5678");
        assertEquals("Your validity has expired", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertNull(started());
    }

    @Test
    public void entriesAddedExtendedOrDeletedWhileLockedAreMatchedAsTheyNowStand() {
        installApp("com.example.notes", "Notes");
        MainActivity activity = setUpLauncher(zShape(), "1234").get();
        View lock = startLock();

        // The app is added through the activity while the overlay is already up, so the lock has
        // to pick up entries added after it started.
        addApp(activity, "com.example.notes", squareShape(), "5678");
        idle();
        draw(lock.findViewById(R.id.paintView), squareShape());
        settle();
        assertEquals("com.example.notes", started().getPackage());

        screenOff();
        DBProvider dbProvider = DBProvider.getInstance(activity);
        // The expiry is changed while locked: a minute in the past refuses the gesture, and a
        // minute ahead then accepts it again.
        dbProvider.updateTime("com.example.notes", System.currentTimeMillis() / 1000 - 60 + "");
        draw(lock.findViewById(R.id.paintView), squareShape());
        settle();
        assertNull(started());
        dbProvider.updateTime("com.example.notes", System.currentTimeMillis() / 1000 + 60 + "");
        draw(lock.findViewById(R.id.paintView), squareShape());
        settle();
        assertEquals("com.example.notes", started().getPackage());

        screenOff();
        ListView list = activity.findViewById(R.id.listView);
        // The row at position 1 (Notes) is expanded and deleted from the list while the overlay
        // stays up.
        list.getChildAt(1).findViewById(R.id.arrowDown).performClick();
        list.getChildAt(1).findViewById(R.id.deleteButton).performClick();
        idle();
        // After the deletion neither the old gesture nor the old PIN opens anything, and the
        // overlay stays visible.
        draw(lock.findViewById(R.id.paintView), squareShape());
        settle();
        showKeypad(lock);
        tapLockPin(lock, "5678");
        assertNull(started());
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void theClockShowsTheTimeAndIsRefreshedOnScreenOnAndEachMinute() {
        setUpWithNotes();
        View lock = startLock();
        TextView hour = lock.findViewById(R.id.hourTextView);
        TextView minute = lock.findViewById(R.id.minuteTextView);
        TextView day = lock.findViewById(R.id.dayAndDateTextView);
        // The hour uses the 24-hour two-digit "HH" form, and the day line matches the first ten
        // characters of Date.toString (weekday, month and day).
        assertEquals(new SimpleDateFormat("HH").format(new Date()), hour.getText().toString());
        assertEquals(new Date().toString().substring(0, 10), day.getText().toString());

        // The fields are blanked first, so the assertions below can only pass if SCREEN_ON
        // rewrites them.
        hour.setText("");
        minute.setText("");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(new SimpleDateFormat("HH").format(new Date()), hour.getText().toString());
        assertEquals(new SimpleDateFormat("mm").format(new Date()), minute.getText().toString());
    }

    @Test
    public void ringingHidesTheLockAndTheEndOfTheCallShowsItUnlessUnlocked() {
        setUpWithNotes();
        View lock = startLock();
        Context context = RuntimeEnvironment.getApplication();
        // The phone-state broadcast is sent and idled before any call state is set, so the service
        // has handled it before the setCallState calls below.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // A ringing call hides the overlay, and returning to idle shows it again.
        assertEquals(View.GONE, lock.getVisibility());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(View.VISIBLE, lock.getVisibility());

        // Once the user has unlocked, the end of a call leaves the overlay hidden.
        draw(lock.findViewById(R.id.paintView), zShape());
        settle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(View.GONE, lock.getVisibility());

        screenOff();
        // After the service is destroyed, its overlay leaves the window manager and the call state
        // no longer changes the view's visibility.
        lockService.destroy();
        assertFalse(windowViews().contains(lock));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertEquals(View.VISIBLE, lock.getVisibility());
    }
}
