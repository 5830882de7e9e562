/*
 * Checks that DataService.openScreen wakes the screen on a repeating 15 s schedule. Each period
 * takes one new wake lock, holds it once and releases it, and destroying the service stops the
 * schedule.
 */
package com.ralratra.licenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PowerManager;

import com.ralratra.licenta.control.DataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

public class DataServiceTest extends AppTestCase {

    @Test
    public void openScreenTurnsTheScreenOnEveryFifteenSecondsUntilTheServiceStops() {
        ServiceController<DataService> controller = Robolectric.buildService(DataService.class).create();
        controller.get().openScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(first).getTimesHeld());
        // Already released by the time the looper has run.
        assertFalse(first.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(second).getTimesHeld());

        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Thirty seconds after destroy no newer wake lock has been made, so the repeat was
        // cancelled.
        assertSame(second, ShadowPowerManager.getLatestWakeLock());
    }
}
