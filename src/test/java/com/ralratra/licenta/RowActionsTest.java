/*
 * Exercises the per-row actions of MainActivity's app list. Expanding a row with arrowDown reaches
 * its delete, modify and extend (advertiseLayout) buttons. The tests read back DBProvider's
 * pattern and gesture tables to see what each action stored. extend plays the rewarded ad by
 * calling its listener directly, and gesturesOf collects one package's stored gesture bitmaps. Row
 * 0 is the launcher and the last row is the add entry, so the first app sits at position 1.
 */
package com.ralratra.licenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.ralratra.licenta.activities.AlertDialogActivity;
import com.ralratra.licenta.activities.MainActivity;
import com.ralratra.licenta.control.Core;
import com.ralratra.licenta.control.DBProvider;
import com.ralratra.licenta.model.Pattern;
import com.ralratra.licenta.model.PatternGesture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class RowActionsTest extends AppTestCase {

    @Test
    public void deleteRemovesTheEntryFromTheDatabaseAndTheList() {
        installApp("com.example.camera", "Camera");
        MainActivity activity = setUpWithNotes();
        addApp(activity, "com.example.camera", triangleShape(), "4321");
        idle();
        ListView list = activity.findViewById(R.id.listView);

        View notesRow = list.getChildAt(1);
        notesRow.findViewById(R.id.arrowDown).performClick();
        notesRow.findViewById(R.id.deleteButton).performClick();
        idle();

        // Launcher, Camera and the add row remain; Notes is gone from both the adapter and the
        // database.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Camera", AddAppTest.label(list, 1));
        DBProvider dbProvider = DBProvider.getInstance(activity);
        assertEquals(2, dbProvider.getAllPattern().size());
        assertNull(dbProvider.checkIfExist("com.example.notes"));
        // Each entry keeps four gesture bitmaps, and deleting Notes removes all of its bitmaps
        // without touching Camera's.
        assertEquals(4, gesturesOf(dbProvider, "com.example.camera").size());
        assertEquals(0, gesturesOf(dbProvider, "com.example.notes").size());
    }

    @Test
    public void modifyReplacesGesturesAndPinAndKeepsTheExpiry() {
        MainActivity activity = setUpWithNotes();
        DBProvider dbProvider = DBProvider.getInstance(activity);
        String expiry = dbProvider.checkIfExist("com.example.notes");
        Bitmap before = gesturesOf(dbProvider, "com.example.notes").get(0);
        ListView list = activity.findViewById(R.id.listView);

        View row = list.getChildAt(1);
        row.findViewById(R.id.arrowDown).performClick();
        row.findViewById(R.id.modifyButton).performClick();
        // Modify launches AlertDialogActivity with the package in the "package" extra; the test
        // builds that activity from the same intent to continue the flow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.notes", intent.getStringExtra("package"));
        AlertDialogActivity dialog = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
        idle();
        drawConfirmAndPin(dialog, triangleShape(), "9012");
        idle();

        ArrayList<Pattern> patterns = dbProvider.getAllPattern();
        assertEquals(2, patterns.size());
        // Notes is the second stored pattern; its PIN is replaced, while its expiry string stays
        // exactly as it was before the edit.
        assertEquals("9012", patterns.get(1).getPatternInt());
        assertEquals(expiry, patterns.get(1).getTime());
        ArrayList<Bitmap> after = gesturesOf(dbProvider, "com.example.notes");
        assertEquals(4, after.size());
        // The count stays at four, but the first bitmap now differs, showing the gestures were
        // replaced rather than appended.
        assertFalse(before.sameAs(after.get(0)));
        assertEquals(3, list.getAdapter().getCount());

        // Without the package extra, the dialog activity finishes at once.
        assertTrue(Robolectric.buildActivity(AlertDialogActivity.class).setup().get().isFinishing());
    }

    @Test
    public void extendAddsTheAppTimeAfterARewardedAd() {
        MainActivity activity = setUpWithNotes();
        DBProvider dbProvider = DBProvider.getInstance(activity);
        long expiry = Long.parseLong(dbProvider.checkIfExist("com.example.notes"));
        ListView list = activity.findViewById(R.id.listView);

        extend(activity, list, 1, true);

        // Core.appTime is added to the expiry in seconds before the string is built, so the stored
        // value is the numeric sum.
        assertEquals(expiry + Core.appTime + "", dbProvider.checkIfExist("com.example.notes"));
        String left = ((TextView) list.getChildAt(1).findViewById(R.id.timeTextView)).getText().toString();
        assertEquals("9", left.substring(0, 1));
        // The adapter item and the row's remaining-time text are updated in place as well as the
        // database.
        assertEquals(expiry + Core.appTime + "", ((com.ralratra.licenta.model.AppsModel) list.getAdapter().getItem(1)).getTime());
    }

    @Test
    public void extendCountsFromAFutureExpiryElseFromNowAndNeedsAnAdAndAReward() {
        installApp("com.example.notes", "Notes");
        installApp("com.example.camera", "Camera");
        DBProvider dbProvider = DBProvider.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis() / 1000;
        // Notes expires 1000 s in the future and Camera expired 1000 s ago, which selects the two
        // starting points for an extension.
        dbProvider.insertPattern(now + "", "1234", "launcher");
        dbProvider.insertPattern(now + 1000 + "", "1111", "com.example.notes");
        dbProvider.insertPattern(now - 1000 + "", "2222", "com.example.camera");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.listView);

        extend(activity, list, 1, true);
        extend(activity, list, 2, true);
        assertEquals(now + 1000 + Core.appTime + "", dbProvider.checkIfExist("com.example.notes"));
        long camera = Long.parseLong(dbProvider.checkIfExist("com.example.camera"));
        // A lapsed expiry is extended from the current time, not from its old value; 5 s of slack
        // covers the time between taking now and the extension.
        assertEquals(now + Core.appTime, camera, 5);

        // Closing the ad with no onRewarded call, here and in the unrewarded extend below, leaves
        // the expiry where the first extension put it.
        list.getChildAt(1).findViewById(R.id.advertiseLayout).performClick();
        MobileAds.getRewardedVideoAdInstance(activity).getRewardedVideoAdListener().onRewardedVideoAdClosed();
        extend(activity, list, 1, false);
        assertEquals(now + 1000 + Core.appTime + "", dbProvider.checkIfExist("com.example.notes"));
    }

    /** The row's extend button, with an ad loaded, and the ad played with or without a reward. */
    private static void extend(MainActivity activity, ListView list, int position, boolean rewarded) {
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
        // The ad is marked loaded before the click, so the extend path finds an ad ready to show.
        ad.setLoaded(true);
        View row = list.getChildAt(position);
        row.findViewById(R.id.arrowDown).performClick();
        row.findViewById(R.id.advertiseLayout).performClick();
        if (rewarded) {
            ad.getRewardedVideoAdListener().onRewarded(REWARD);
        }
        // The close callback is sent whether or not a reward was given, as a finished ad would
        // send it; idle then lets any resulting database and list updates run.
        ad.getRewardedVideoAdListener().onRewardedVideoAdClosed();
        idle();
    }

    private static ArrayList<Bitmap> gesturesOf(DBProvider dbProvider, String packageName) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // Bitmaps come back in stored order; a package with no gestures gives an empty list.
        for (PatternGesture gesture : dbProvider.getAllPatternGesture()) {
            if (gesture.getPackageName().equals(packageName)) {
                bitmaps.add(gesture.getPatternGesture());
            }
        }
        return bitmaps;
    }
}
