/*
 * Robolectric tests of the navigation drawer's Rate and Send feedback items. Each test opens the
 * drawer through the home button, taps an item through the menu, and draws frames so the drawer
 * animation runs. The shadow package manager sets which apps can handle an intent.
 * checkActivities(true) makes startActivity fail for any intent with no handler, which lets the
 * tests reach the activity's fallback paths.
 */
package com.ralratra.licenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.ralratra.licenta.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DrawerTest extends AppTestCase {

    /** Frames of the screen for a second, standing in for the display, so the drawer slides. */
    private static void frames(MainActivity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, 960 ms in all, each followed by drawing the decor view so the slide
        // advances.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private MainActivity openDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the home item is expected to open the drawer, as the assert below checks.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        frames(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.mainLayout)).isDrawerOpen(GravityCompat.START));
        return activity;
    }

    private static void tap(MainActivity activity, int item) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Runs the item as a tap would, through the menu's listener.
        navigationView.getMenu().performIdentifierAction(item, 0);
        frames(activity);
    }

    /** An app that handles the intent, and no others: startActivity fails for any other. */
    private static void installHandler(MainActivity activity, Intent intent) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.handler";
        handler.activityInfo.name = "Handler";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, handler);
        // With checking on, startActivity throws for intents that resolve to nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity activity = openDrawer();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralratra.licenta"));
        installHandler(activity, market);

        tap(activity, R.id.rate);

        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // Choosing an item also closes the drawer.
        assertFalse(((DrawerLayout) activity.findViewById(R.id.mainLayout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        MainActivity activity = openDrawer();
        String web = "https://play.google.com/store/apps/details?id=com.ralratra.licenta";
        // Only the web page resolves, so the market intent fails and the activity is expected to
        // fall back to the https link.
        installHandler(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(web)));

        tap(activity, R.id.rate);

        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendFeedbackOpensAMailChooserOrSaysThereIsNoMailApp() {
        MainActivity activity = openDrawer();
        // No app handles the mail chooser, so the tap is expected to toast and leave the activity
        // open.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(activity, R.id.sendFeedBack);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Without checking, the start goes through and the chooser wrapping the send intent is
        // recorded.
        shadowOf(activity.getApplication()).checkActivities(false);
        tap(activity, R.id.sendFeedBack);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A successful send finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
