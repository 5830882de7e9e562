/*
 * Robolectric tests of the main list of protected apps and of adding an app to it. An add goes
 * through the rewarded ad, the app picker dialog and its gesture and PIN steps, and the tests then
 * check what the database stores and what rows and countdowns the list shows. The AppTestCase
 * helpers drive each flow as a user would, and the singletons are reset around every test. idle()
 * drains the main looper so posted list updates land before the asserts run. Expiries are epoch
 * seconds held as text, and the time column reads hours:minutes:seconds.
 */
package com.ralratra.licenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.ralratra.licenta.activities.AlertDialogActivity;
import com.ralratra.licenta.activities.MainActivity;
import com.ralratra.licenta.control.Core;
import com.ralratra.licenta.control.DBProvider;
import com.ralratra.licenta.eventBus.DBChanged;
import com.ralratra.licenta.model.AppDatailes;
import com.ralratra.licenta.model.AppsModel;
import com.ralratra.licenta.model.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AddAppTest extends AppTestCase {

    @Test
    public void addAnAppAfterARewardedAd() {
        installApp("com.example.notes", "Notes");
        installApp("com.example.camera", "Camera");
        MainActivity activity = setUpLauncher(zShape(), "1234").get();

        AlertDialogActivity dialog = addApp(activity, "com.example.notes", squareShape(), "5678");

        assertTrue(dialog.isFinishing());
        assertEquals(View.GONE, dialog.findViewById(R.id.spinner).getVisibility());
        ListView packages = dialog.findViewById(R.id.packageListView);
        assertEquals("Camera", ((AppDatailes) packages.getAdapter().getItem(2)).getAppName());
        // Entry 0 is the launcher's, stored by setup, so the new app's entry is the second.
        Pattern stored = DBProvider.getInstance(activity).getAllPattern().get(1);
        assertEquals("com.example.notes", stored.getPackageName());
        assertEquals("5678", stored.getPatternInt());
        long expiry = Long.parseLong(stored.getTime());
        // The stored expiry is expected at now plus Core.appTime, in epoch seconds; five seconds
        // of slack covers the time the flow took to run.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 + Core.appTime - expiry) < 5);
        idle();
        ListView list = activity.findViewById(R.id.listView);
        // Launcher, Notes and the trailing New App row.
        assertEquals(3, list.getAdapter().getCount());
        AppsModel row = (AppsModel) list.getAdapter().getItem(1);
        assertEquals("Notes", row.getAppName());
        assertNotNull(row.getAppIcon());
        TextView time = list.getChildAt(1).findViewById(R.id.timeTextView);
        // Accepting 47 or 48 hours lets a second tick between storing the expiry and drawing the
        // row.
        assertTrue(time.getText().toString().matches("4[78]:\\d\\d:\\d\\d"));
    }

    @Test
    public void theAppListRecreatedAfterARotationStillTakesATap() {
        installApp("com.example.notes", "Notes");
        MainActivity activity = setUpLauncher(zShape(), "1234").get();
        ActivityController<AlertDialogActivity> controller = openAppPicker(activity);

        // Recreating the dialog as a rotation would checks that the rebuilt picker list still
        // reacts to a tap and carries the flow to its end.
        controller.recreate();
        pickApp(controller.get(), "com.example.notes");
        drawConfirmAndPin(controller.get(), squareShape(), "5678");

        assertTrue(controller.get().isFinishing());
        assertEquals("5678", DBProvider.getInstance(activity).getAllPattern().get(1).getPatternInt());
    }

    @Test
    public void newAppWithoutAnAdOrWithoutARewardOpensNothing() {
        MainActivity activity = setUpLauncher(zShape(), "1234").get();
        ListView list = activity.findViewById(R.id.listView);
        // The last row is New App, which starts the add flow.
        int newApp = list.getAdapter().getCount() - 1;

        // No ad is loaded yet, so the tap is expected to show only a toast.
        list.performItemClick(null, newApp, 0);
        assertEquals("No ads at this time, check your internet connection or try again later",
                ShadowToast.getTextOfLatestToast());

        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
        ad.setLoaded(true);
        // This time the ad is loaded but closes without onRewarded, so no dialog may open;
        // openAppPicker differs only by sending the reward before the close.
        list.performItemClick(null, newApp, 0);
        ad.getRewardedVideoAdListener().onRewardedVideoAdClosed();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRestartListsStoredEntriesWithTheirTimeLeft() {
        installApp("com.example.notes", "Notes");
        DBProvider dbProvider = DBProvider.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis() / 1000;
        dbProvider.insertPattern(now + Core.appTime + "", "1234", "launcher");
        // 3725 s is 1 h 2 min 5 s, the 1:02:05 checked below.
        dbProvider.insertPattern(now + 3725 + "", "1111", "com.example.notes");
        // An expiry already 10 s past, for a package that isn't installed.
        dbProvider.insertPattern(now - 10 + "", "2222", "com.example.removed");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.listView);
        // Three stored entries plus the New App row.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Launcher", label(list, 0));
        assertEquals("Notes", label(list, 1));
        // A package the package manager doesn't know is labelled (unknown) rather than dropped.
        assertEquals("(unknown)", label(list, 2));
        assertEquals("New App", label(list, 3));
        String left = ((TextView) list.getChildAt(1).findViewById(R.id.timeTextView)).getText().toString();
        // 1:02:04 allows for a second passing between the insert and the first draw.
        assertTrue(left, left.equals("1:02:05") || left.equals("1:02:04"));
        // A past expiry shows as zero, not as a negative time.
        assertEquals("0:00:00", ((TextView) list.getChildAt(2).findViewById(R.id.timeTextView)).getText().toString());
    }

    @Test
    public void arrowsOpenAndCloseRowButtonsAndTheLauncherRowHasNoDeleteOrExtend() {
        MainActivity activity = setUpLauncher(zShape(), "1234").get();
        View launcherRow = ((ListView) activity.findViewById(R.id.listView)).getChildAt(0);

        // Opening the launcher row shows modify but keeps delete and the advert layout invisible,
        // so the launcher entry offers no delete or extend.
        launcherRow.findViewById(R.id.arrowDown).performClick();
        assertEquals(View.VISIBLE, launcherRow.findViewById(R.id.buttonLayout).getVisibility());
        assertEquals(View.VISIBLE, launcherRow.findViewById(R.id.modifyButton).getVisibility());
        assertEquals(View.INVISIBLE, launcherRow.findViewById(R.id.deleteButton).getVisibility());
        assertEquals(View.INVISIBLE, launcherRow.findViewById(R.id.advertiseLayout).getVisibility());
        // Closing hides the buttons entirely (GONE) and brings the down arrow back.
        launcherRow.findViewById(R.id.arrowUp).performClick();
        assertEquals(View.GONE, launcherRow.findViewById(R.id.buttonLayout).getVisibility());
        assertEquals(View.VISIBLE, launcherRow.findViewById(R.id.arrowDown).getVisibility());
    }

    @Test
    public void aChangeForAListedEntryOrADeletionAddsNoRow() {
        installApp("com.example.notes", "Notes");
        MainActivity activity = setUpLauncher(zShape(), "1234").get();
        ListView list = activity.findViewById(R.id.listView);
        // Notes is already listed, so this change must update its row, not append a new one.
        EventBus.getDefault().post(new DBChanged(new Pattern("100", "1111", "com.example.notes")));
        assertEquals(3, list.getAdapter().getCount());

        // A second change for Notes, a launcher change and an entry named delete must not add rows
        // either.
        EventBus.getDefault().post(new DBChanged(new Pattern("200", "2222", "com.example.notes")));
        EventBus.getDefault().post(new DBChanged(new Pattern("0", "1234", "launcher")));
        EventBus.getDefault().post(new DBChanged(new Pattern("0", "13", "delete")));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Notes", label(list, 1));
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnEntry() {
        installApp("com.example.camera", "Camera");
        MainActivity activity = setUpWithNotes();
        addApp(activity, "com.example.camera", triangleShape(), "4321");
        // Rows now: launcher, Notes, Camera, New App.
        idle();
        ListView list = activity.findViewById(R.id.listView);
        list.getChildAt(2).findViewById(R.id.arrowDown).performClick();
        list.getChildAt(1).findViewById(R.id.arrowDown).performClick();
        // Deleting Notes shifts Camera and New App up into views that showed opened rows; the
        // asserts check that no time text or open buttons carry over.
        list.getChildAt(1).findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals("", time(list.getChildAt(0)));
        assertEquals("", time(list.getChildAt(2)));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.buttonLayout).getVisibility());

        DBProvider dbProvider = DBProvider.getInstance(activity);
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 10; i++) {
            // Ten more entries, expiring one to ten hours ahead, make the list taller than the
            // screen so views get recycled while scrolling.
            dbProvider.insertPattern(now + i * 3600 + "", "1" + i, "com.example.app" + i);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        list = activity.findViewById(R.id.listView);
        View launcherView = list.getChildAt(0);
        list.scrollListBy(list.getHeight());
        idle();
        assertEquals("New App", label(list, list.getLastVisiblePosition()));
        assertEquals("", time(list.getChildAt(list.getChildCount() - 1)));
        // The view that held the launcher row has been recycled for a later entry.
        assertTrue(list.getPositionForView(launcherView) > 0);
        launcherView.findViewById(R.id.arrowDown).performClick();
        // Rebound to an ordinary entry, it must show the delete button and the advert layout that
        // the launcher row hid.
        assertEquals(View.VISIBLE, launcherView.findViewById(R.id.deleteButton).getVisibility());
        assertEquals(View.VISIBLE, launcherView.findViewById(R.id.advertiseLayout).getVisibility());
        list.scrollListBy(-list.getHeight());
        idle();
        // Scrolled back, the top row is the launcher again and shows no leftover time text.
        assertEquals("", time(list.getChildAt(0)));
    }

    @Test
    public void theTimeLeftKeepsCountingPastTheTimersRun() {
        DBProvider dbProvider = DBProvider.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis() / 1000;
        // The launcher expires now; Notes gets the full Core.appTime.
        dbProvider.insertPattern(now + "", "1234", "launcher");
        dbProvider.insertPattern(now + Core.appTime + "", "1111", "com.example.notes");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TextView time = ((ListView) activity.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.timeTextView);
        // Runs the looper 1,000,000 ms plus 3 s of ticks ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000000 + 3000));
        // Blanking the text and idling 2 s more checks that a later tick writes it again; the
        // rewritten time is expected to start at 47 hours.
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(time.getText().toString().startsWith("47:"));
    }

    private static String time(View row) {
        return ((TextView) row.findViewById(R.id.timeTextView)).getText().toString();
    }

    static String label(ListView list, int position) {
        return ((AppsModel) list.getAdapter().getItem(position)).getAppName();
    }
}
